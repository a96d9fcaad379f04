/*
 * Robolectric tests of the navigation drawer, the download action, the settings summaries and the
 * back key. Each test starts the app as the launcher does, through launch. It then taps drawer
 * rows with tapItem and checks what was started with next, or a notification or stored record. The
 * server replacement answers the network calls, and its recorded requests are checked for the
 * click report.
 */
package com.calteza.quranicstoriesinurdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTest {

	/**
	 * Clicks a drawer row, with its position used as the id. It then runs the main looper so that
	 * work the click posted is done before the test checks.
	 */
	static void tapItem(VideoMainActivity main, int position) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		drawer.performItemClick(row(drawer, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity started next: its class, or its action with its address or text. */
	static String next(VideoMainActivity main) {
		// Each call consumes one started intent, so consecutive calls see consecutive starts.
		Intent i = shadowOf(main).getNextStartedActivity();
		if (i == null)
			return null;
		// Explicit intents read as their short class name, such as ".SettingsActivity". Implicit
		// ones read as the action, a space, then the data, or EXTRA_TEXT when there is no data.
		if (i.getComponent() != null)
			return i.getComponent().getShortClassName();
		return i.getAction() + " " + (i.getDataString() != null ? i.getDataString() : i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void eachDrawerItemDoesItsAction() {
		VideoMainActivity main = launch(new Intent()).get();
		// Drops what launching started, so next reports only what the taps start.
		shadowOf(main).clearNextStartedActivities();
		tapItem(main, 1);
		assertEquals(1, main.actionBar.getSelectedNavigationIndex());
		tapItem(main, 0);
		assertEquals(0, main.actionBar.getSelectedNavigationIndex());
		tapItem(main, 2);
		// Row 2 opens the app's own store page.
		assertEquals("android.intent.action.VIEW market://details?id=com.calteza.quranicstoriesinurdu", next(main));
		tapItem(main, 3);
		// Row 3 both reports a click to the server by HEAD request and opens a share with a store
		// link.
		assertTrue(MediaServer.recorded.stream().anyMatch(r -> r.matches("HEAD /1.2/click/YOUR_API_KEY/.*/com.calteza.quranicstoriesinurdu/5/")));
		assertEquals("android.intent.action.SEND Download my recommended app of Quranic Stories in Urdu at http://play.google.com/store/apps/details?id=com.calteza.quranicstoriesinurdu", next(main));
		tapItem(main, 4);
		assertEquals(".appsternetworkActivity", next(main));
		// Row 6 starts no activity.
		tapItem(main, 6);
		assertNull(next(main));
		tapItem(main, 7);
		assertEquals(".SettingsActivity", next(main));

		// With no active network, row 4 starts nothing and shows the warning toast instead.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tapItem(main, 4);
		assertNull(next(main));
		assertEquals("Sorry, Internet is required.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadSavesTheLoadedStoryAndNamesItOnItsRecord() throws Exception {
		// Every data source plays for 3000 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		VideoMainActivity main = launch(new Intent()).get();
		// Creating the service registers its receiver, which the play command needs to be heard.
		service(main);
		main.switchTab(1);
		ListView stories = list(main, 1);
		waitFor(() -> !main.getDownLoadProgress());
		row(stories, 2).performClick(); // Hazrat Adam
		waitFor(() -> main.findViewById(R.id.player).getVisibility() == View.VISIBLE);

		tapItem(main, 5);
		// ifnull turns a null column into '', so the wait can test isEmpty.
		String query = "select ifnull(downloadedVid, '') from records where _id=" + main.playingId();
		waitFor(() -> !main.dbHandler.queryValue(query).isEmpty());
		// The stored value is a file name under quranicstoriesinurdu on external storage, and its
		// bytes must equal the server's file.
		File saved = new File(Environment.getExternalStorageDirectory(), "quranicstoriesinurdu/" + main.dbHandler.queryValue(query));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/mediaserver/audio/adam.wav")), Files.readAllBytes(saved.toPath()));
		// Id 2 is the download notification's id.
		Notification n = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(2);
		assertEquals("Download complete", n.extras.getString(Notification.EXTRA_TEXT));

		// a download that fails says so, and its record keeps the file it had
		new DownloadTask(main).execute(MediaServer.HOST + "/files/missing.wav", main.playingId());
		// The missing file must end in the failed text, while the record still names the earlier
		// file.
		waitFor(() -> "Download failed".equals(shadowOf(main.getSystemService(NotificationManager.class)).getNotification(2)
				.extras.getString(Notification.EXTRA_TEXT)));
		assertEquals(saved.getName(), main.dbHandler.queryValue(query));
	}

	@Test
	public void settingsSummariesFollowTheirValues() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The defaults read as Recommended and the default folder name.
		assertEquals("Recommended", settings.videoQuality.getSummary());
		assertEquals(Environment.getExternalStorageDirectory() + "/Quranic Stories in Urdu", settings.sdCard.getSummary());
		// Each stored quality value maps to its label; for example, "22" maps to the HD label.
		String[][] cases = { { "18", "Medium Quality 360p" }, { "22", "HD Quality 720p (if available)" }, { "36", "Recommended" } };
		for (String[] c : cases) {
			settings.videoQuality.setValue(c[0]);
			assertEquals(c[1], settings.videoQuality.getSummary());
		}
		settings.sdCard.setText("Stories");
		// The folder summary is the storage root, a slash, then the typed text.
		assertEquals(Environment.getExternalStorageDirectory() + "/Stories", settings.sdCard.getSummary());
	}

	@Test
	public void backGoesToCategoriesThenAsksToQuit() {
		VideoMainActivity main = launch(new Intent()).get();
		main.switchTab(1);
		// On the stories tab, back returns to tab 0 and opens no dialog.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, main.actionBar.getSelectedNavigationIndex());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(main).clearNextStartedActivities();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.really_quit), shadowOf(quit).getMessage().toString());
		// Neutral opens the store page, negative only closes the dialog, and positive finishes the
		// activity and stops the player service.
		quit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.intent.action.VIEW market://details?id=com.calteza.quranicstoriesinurdu", next(main));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!quit.isShowing() && !main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertEquals(new ComponentName(main, AudioPlayerService.class), shadowOf(main).getNextStoppedService().getComponent());
	}
}
