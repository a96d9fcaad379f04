package com.calteza.quranicstoriesinurdu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import mediaserver.MediaServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the server replacement, the start as the launcher does it, and waits. */
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		MediaServer.start();
	}

	/** Starts SplashActivity and the VideoMainActivity it opens, with the given extras. */
	static ActivityController<VideoMainActivity> launch(Intent extras) {
		// SplashActivity's next started intent carries the extras it passed on, so the main
		// activity is built from that intent.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, extras).setup();
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		return Robolectric.buildActivity(VideoMainActivity.class, next).setup();
	}

	/** Creates the player service that the activity started, as the phone would. */
	static AudioPlayerService service(VideoMainActivity main) {
		// Robolectric only records that the service was started; it has to be built and created
		// here before commands can reach a player.
		return Robolectric.buildService(AudioPlayerService.class, shadowOf(main).getNextStartedService()).create().get();
	}

	/** Runs the main looper until the condition holds, as AQuery answers from its own threads. */
	static void waitFor(BooleanSupplier condition) {
		// The wait gives up after 200 rounds of 25 ms, about five seconds.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** The list of page 0 (categories) or page 1 (stories). */
	static ListView list(VideoMainActivity main, int page) {
		// Page 1 picks the FragmentVideos and page 0 any other fragment; the method returns null
		// when none matches.
		for (Fragment f : main.getFragmentManager().getFragments())
			if ((f instanceof FragmentVideos) == (page == 1))
				return (ListView) f.getView();
		return null;
	}

	static View row(ListView list, int position) {
		// A fresh row view is built on each call, so it reflects the adapter's current state.
		return list.getAdapter().getView(position, null, list);
	}

	/** The rows a list shows. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			sb.append(text(row(list, i))).append("\n");
		return sb.toString();
	}

	/** A row's visible texts, joined by " | "; a visible new tag reads as NEW. */
	static String text(View row) {
		if (row instanceof TextView)
			return ((TextView) row).getText().toString();
		// Any view that is neither text nor a group is taken to be the new tag.
		if (!(row instanceof ViewGroup))
			return "NEW";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			View child = ((ViewGroup) row).getChildAt(i);
			if (child.getVisibility() == View.VISIBLE)
				sb.append(sb.length() > 0 ? " | " : "").append(text(child));
		}
		return sb.toString();
	}
}
