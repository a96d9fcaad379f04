/*
 * Shows one download notification and rewrites it in place: every method posts under the same id,
 * so each state replaces the last. createNotification must run first, because it makes the builder
 * that the other methods change.
 */
package com.calteza.quranicstoriesinurdu;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * The download's notification: its progress, then its completion or failure.
 */
public class NotificationHelper {
	/**
	 * Shared by all four methods; DrawerTest reads the notification back by this id.
	 */
	private static final int NOTIFICATION_ID = 2;
	private Context _context;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;

	public NotificationHelper(Context context) {
		_context = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void createNotification() {
		mBuilder = new NotificationCompat.Builder(_context)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(_context.getString(R.string.app_name))
				.setContentText("Downloading")
				.setOngoing(true)
				.setProgress(100, 0, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public void progressUpdate(int percentageComplete) {
		// Shown against a maximum of 100; for example, 45 reads "Downloading 45%".
		mBuilder.setContentText("Downloading " + percentageComplete + "%").setProgress(100, percentageComplete, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public void completed() {
		// setProgress(0, 0, false) removes the bar, and setOngoing(false) lets the user dismiss
		// the notification.
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentText("Download complete")
				.setProgress(0, 0, false).setOngoing(false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public void failed() {
		mBuilder.setSmallIcon(android.R.drawable.stat_notify_error).setContentText("Download failed")
				.setProgress(0, 0, false).setOngoing(false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
