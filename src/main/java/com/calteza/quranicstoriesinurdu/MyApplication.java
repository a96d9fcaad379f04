/*
 * Application subclass that lazily builds one Google Analytics tracker from the app's tracking id
 * resource and hands that same instance to every caller.
 */
package com.calteza.quranicstoriesinurdu;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Extension of {@link android.app.Application}, meant to hold global objects.
 */
public class MyApplication extends Application {

	private Tracker mTracker;
	
	/**
	 * Synchronized so that concurrent first calls create only one tracker.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.string.ga_trackingId);
		}
		return mTracker;
	}
}
