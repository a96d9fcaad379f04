/*
 * Runs audio playback as a started service that takes its orders by broadcast instead of binding,
 * so onBind returns null. onCreate builds the MusicPlayer, handing it this service, and registers
 * the command receiver. Each command plays a url, pauses, resumes or seeks. updateAudioStatus
 * sends the player's figures back under the action the activity listens for. onDestroy removes the
 * receiver and resets the player.
 */
package com.calteza.quranicstoriesinurdu;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays the stories through MusicPlayer on the commands VideoMainActivity broadcasts, and
 * reports the player's status back to it.
 */
public class AudioPlayerService extends Service {
	private static final String TAG = "AudioPlayerService";
	private static final String ACTION_PREFIX = "f6be8ffbfc72b4561f662d27b9fb7dca";
	private static final String ACTION_STRING_SERVICE_PLAY = ACTION_PREFIX + "play";
	private static final String ACTION_STRING_ACTIVITY = ACTION_PREFIX + "ToActivity";
	private MusicPlayer musicPlayer;

	/**
	 * Every command must be broadcast with the play action, since that is the only action the
	 * filter registered in onCreate matches. The "cammand" extra then picks the step, and an
	 * unknown value is ignored.
	 */
	private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String cammand = intent.getStringExtra("cammand");
			Log.e(TAG, "Command: " + cammand);
			if (ACTION_STRING_SERVICE_PLAY.equals(cammand)) {
				musicPlayer.playAudio(intent.getStringExtra("url"));
				// Only the exact string "true" calls start here; any other value, or none, leaves
				// the loaded url unstarted.
				if ("true".equals(intent.getStringExtra("autoplay")))
					musicPlayer.start();
			} else if ((ACTION_PREFIX + "pause").equals(cammand)) {
				musicPlayer.pause();
			} else if ((ACTION_PREFIX + "resume").equals(cammand)) {
				musicPlayer.start();
			} else if ((ACTION_PREFIX + "seekto").equals(cammand)) {
				// A missing "pos" extra seeks to 0.
				musicPlayer.seekTo(intent.getIntExtra("pos", 0));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		musicPlayer = new MusicPlayer(getApplicationContext(), this);
		registerReceiver(serviceReceiver, new IntentFilter(ACTION_STRING_SERVICE_PLAY));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(serviceReceiver);
		musicPlayer.resets();
		super.onDestroy();
	}

	/**
	 * Sends the buffered percent, the total length, the position and the "current / total" text to
	 * VideoMainActivity.
	 */
	public void updateAudioStatus(int secPercentage, long totalDuration, long currentPos, String duration) {
		Intent status = new Intent(ACTION_STRING_ACTIVITY);
		status.putExtra("cammand", ACTION_PREFIX + "status");
		status.putExtra("secPercentage", Integer.valueOf(secPercentage));
		status.putExtra("totalDuration", Long.valueOf(totalDuration));
		status.putExtra("currentPos", Long.valueOf(currentPos));
		// Sent as 1 or 0 rather than as a boolean.
		status.putExtra("isplaying", Integer.valueOf(musicPlayer.isPlaying() ? 1 : 0));
		status.putExtra("duration", duration);
		// setPackage limits the status broadcast to this app's own package.
		status.setPackage(getPackageName());
		sendBroadcast(status);
	}
}
