/*
 * Checks both story lists against the media server's data. Tapping a category moves to the All tab
 * filtered to that category, and selecting the tab again lists all four stories. A sync updates a
 * local row by its serverId instead of adding another and flags only the newest story as new.
 */
package com.calteza.quranicstoriesinurdu;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryListsTest extends AppTest {

	@Test
	public void tappingACategoryListsItsStoriesAndReselectingAllListsEvery() {
		VideoMainActivity main = launch(new Intent()).get();
		ListView categories = list(main, 0);
		waitFor(() -> categories.getCount() == 2);
		assertEquals("Prophets\nNations\n", rows(categories));

		// Tapping Nations moves to tab 1 and shows only that category's one story.
		categories.performItemClick(row(categories, 1), 1, 0);
		ListView stories = list(main, 1);
		waitFor(() -> !main.getDownLoadProgress());
		assertEquals(1, main.actionBar.getSelectedNavigationIndex());
		assertEquals("Qaum-e-Aad | 0:03 | 2026-11-15\n", rows(stories));

		main.actionBar.getTabAt(1).select();
		assertEquals(4, stories.getCount());
	}

	@Test
	public void syncUpdatesRowsByServerIdAndFlagsTheNewest() {
		VideoMainActivity main = launch(new Intent()).get();
		ContentValues old = new ContentValues();
		old.put("serverId", "101");
		old.put("title", "Old title");
		old.put("is_new", 1);
		// A local row for serverId 101, already flagged new, that the sync must overwrite and
		// unflag.
		main.dbHandler.insert("records", old);

		main.switchTab(1);
		waitFor(() -> !main.getDownLoadProgress());
		((FragmentVideos) main.mSectionsPagerAdapter.AllVideos).syncServer();
		waitFor(() -> !main.getDownLoadProgress());

		assertEquals("4", main.dbHandler.queryValue("select count(*) from records"));
		assertEquals("Hazrat Adam", main.dbHandler.queryValue("select title from records where serverId=101"));
		assertEquals("Hazrat Ibrahim", main.dbHandler.queryValue("select group_concat(title) from records where is_new=1"));
		// The lookbehind split keeps each newline, so item 0 is the first row with its line end;
		// the newest story heads the list.
		assertEquals("Hazrat Ibrahim | 0:03 | 2026-11-20 | NEW\n", rows(list(main, 1)).split("(?<=\n)")[0]);
	}
}
