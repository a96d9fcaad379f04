/*
 * Tests the app's push handling end to end under Robolectric. push() broadcasts a message intent
 * the way the system would and lets the receiver pass it on. It then runs GcmIntentService on the
 * test thread and returns the notification that was posted. One test sends the same story twice
 * and checks the stored row, the list and the Listen action. The other checks that an app push
 * gives an install dialog at the next launch and a row on the more-apps screen.
 */
package com.calteza.quranicstoriesinurdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each push waits 25 s in GcmIntentService by design, so few are sent. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

	/** Delivers a push as the system does, and runs the service that the receiver hands it to. */
	static Notification push(String type, String title, String text, String appUrl) {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type)
				.putExtra("title", title).putExtra("text", text).putExtra("app_url", appUrl);
		// Clears earlier service starts, such as the player service the activity starts, so the
		// next started service read below is the one this push caused.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(push);
		// The broadcast reaches the receiver only when the main looper runs its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		Intent handed = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
		// Calls onHandleIntent directly instead of on the service's own thread, so the push,
		// notification included, is fully handled when this returns.
		Robolectric.buildIntentService(GcmIntentService.class, handed).create().get().onHandleIntent(handed);
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	/**
	 * Builds a record's JSON with id 301; the title is inserted unescaped, so it must hold no
	 * quote or backslash.
	 */
	static String record(String title) {
		return "{\"id\":\"301\",\"title\":\"" + title + "\",\"duration\":\"0:03\",\"extras\":\"2026-12-01\","
				+ "\"category\":\"2\",\"source\":\"aad\",\"status\":\"1\",\"seq\":\"2\"}";
	}

	@Test
	public void storyPushIsStoredOnceAndItsListenActionPlaysIt() throws Exception {
		VideoMainActivity main = launch(new Intent()).get();
		// Lets the All tab's first load finish before any push, so the counts below are not taken
		// mid-load.
		main.switchTab(1);
		waitFor(() -> !main.getDownLoadProgress());

		push("6", "New story", "Listen now", record("Qaum-e-Samood"));
		// Same id 301 with a new title: the asserts below expect one row, holding the second
		// title.
		Notification n = push("6", "New story", "Listen now", record("Qaum-e-Thamud"));
		assertEquals("New story", n.extras.getString(Notification.EXTRA_TITLE));
		DatabaseHandler db = main.dbHandler;
		assertEquals("1", db.queryValue("select count(*) from records where serverId=301"));
		assertEquals("Qaum-e-Thamud", db.queryValue("select group_concat(title) from records where is_new=1"));
		main.refreshFragment();
		// A list row reads as title | duration | extras, with NEW appended for a flagged record.
		assertTrue(rows(list(main, 1)).contains("Qaum-e-Thamud | 0:03 | 2026-12-01 | NEW\n"));

		// Listen
		Intent listen = shadowOf(n.actions[0].actionIntent).getSavedIntent();
		assertEquals("Listen", n.actions[0].title);
		// Opens the app with the intent saved in the Listen action, as tapping it would.
		VideoMainActivity opened = launch(listen).get();
		service(opened);
		waitFor(() -> opened.findViewById(R.id.player).getVisibility() == View.VISIBLE);
		assertEquals("Qaum-e-Thamud", ((TextView) opened.findViewById(R.id.audiotitle)).getText().toString());
		// The player tracks the local _id, not the server's 301.
		assertEquals(db.queryValue("select _id from records where serverId=301"), opened.playingId());

		// a text push that follows opens the app without the story's extras
		Notification text = push("1", "Salaam", "A new story is coming", null);
		assertEquals(null, shadowOf(text.contentIntent).getSavedIntent().getStringExtra("itemID"));
	}

	@Test
	public void newAppPushGivesTheDialogAtTheNextStartAndARowOnMoreApps() {
		// Type 2 announces another app; the last argument is its package name, and the
		// notification's first action is Install.
		Notification n = push("2", "Quran Reader", "Read the Quran in Urdu", "com.example.quranreader");
		assertEquals("Install", n.actions[0].title);

		VideoMainActivity main = launch(new Intent()).get();
		// Launching after the push shows the pending app as a dialog titled with its name.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quran Reader", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.example.quranreader", shadowOf(main).getNextStartedActivity().getDataString());
		// Accepting the dialog marks the stored notification as shown.
		assertEquals("1", main.dbHandler.queryValue("select showed from notifications"));

		appsternetworkActivity more = Robolectric.buildActivity(appsternetworkActivity.class).setup().get();
		// The more-apps list is the first child of the activity's content frame.
		ListView apps = (ListView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Quran Reader | Read the Quran in Urdu\n", rows(apps));
		// Tapping the row opens the same market page as the dialog.
		apps.performItemClick(row(apps, 0), 0, 0);
		assertEquals("market://details?id=com.example.quranreader", shadowOf(more).getNextStartedActivity().getDataString());
	}
}
