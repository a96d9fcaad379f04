/*
 * Launches the app as the launcher would and prints the action bar, tab labels and both tabs'
 * rows. It then checks the two-tab layout, the eight-entry drawer, the hidden player, the started
 * player service, the single ad view and the push registration sent to the media server.
 */
package com.calteza.quranicstoriesinurdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	/** The launcher's start: prints what the opened screen shows. */
	@Test
	public void launcherOpensTheStoriesScreen() {
		VideoMainActivity main = launch(new Intent()).get();
		ActionBar bar = main.getActionBar();
		System.out.println("Screen: " + main.getClass().getSimpleName() + ", title " + bar.getTitle());
		for (int i = 0; i < bar.getTabCount(); i++)
			System.out.println("Tab " + i + ": " + bar.getTabAt(i).getText() + (bar.getSelectedNavigationIndex() == i ? " (selected)" : ""));
		ListView categories = list(main, 0);
		// Categories load in the background, so the test waits until rows appear before printing
		// them.
		waitFor(() -> categories.getCount() > 0);
		System.out.print("Categories tab:\n" + rows(categories));
		main.switchTab(1);
		ListView stories = list(main, 1);
		waitFor(() -> stories.getCount() > 0);
		System.out.print("All tab:\n" + rows(stories));

		assertEquals(2, bar.getTabCount());
		assertEquals("CATEGORIES", bar.getTabAt(0).getText());
		assertEquals(8, ((ListView) main.findViewById(R.id.left_drawer)).getCount());
		// The player stays hidden until something plays.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.player).getVisibility());
		// Opening the main screen also starts AudioPlayerService.
		assertEquals(AudioPlayerService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// The ad slot holds exactly one child view.
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.ad)).getChildCount());
		// the push registration reports the stand-in's id to the server
		waitFor(() -> MediaServer.recorded.stream().anyMatch(r -> r.startsWith("GET /1.2/registerGCM/YOUR_APP_ID/")
				&& r.endsWith("/stub-000000000000-com.calteza.quranicstoriesinurdu/")));
		// a setting that the app does not set reads as null
		assertNull(new Config(main).getLocal("admobNone"));
	}
}
