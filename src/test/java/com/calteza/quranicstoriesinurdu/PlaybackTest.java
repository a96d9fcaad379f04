/*
 * Robolectric tests of playback against the server replacement, with each audio lasting 3000 ms.
 * Before each test the app is launched, the player service created, and the stories tab opened
 * once its sync ends. tap then plays a row and waits for the player bar. The tests reach the
 * MediaPlayer by reflection through the service's MusicPlayer and check its data source, state and
 * position, along with the texts, toasts and notifications the activity shows.
 */
package com.calteza.quranicstoriesinurdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTest {
	/**
	 * Set afresh by openAllTab before each test.
	 */
	VideoMainActivity main;
	AudioPlayerService service;
	ListView stories;

	@Before
	public void openAllTab() {
		// Each audio file of the server replacement lasts three seconds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		main = launch(new Intent()).get();
		// The service must exist before a story is tapped, so the play broadcast has a receiver.
		service = service(main);
		main.switchTab(1);
		stories = list(main, 1);
		waitFor(() -> !main.getDownLoadProgress());
	}

	/**
	 * Reads the private musicPlayer, then its mMediaPlayer; the result is null while no player is
	 * held, as after a failed load.
	 */
	MediaPlayer player() throws Exception {
		Field f = AudioPlayerService.class.getDeclaredField("musicPlayer");
		f.setAccessible(true);
		Object musicPlayer = f.get(service);
		f = MusicPlayer.class.getDeclaredField("mMediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(musicPlayer);
	}

	boolean playing(String file) {
		try {
			// Equal only when the player was given exactly this server address for the file.
			return DataSource.toDataSource("http://api.media-service.example/files/" + file).equals(shadowOf(player()).getDataSource());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void tap(int position) {
		row(stories, position).performClick();
		// Waits for the player bar to show, then idles once more so that posted work finishes.
		waitFor(() -> main.findViewById(R.id.player).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappingAStoryPlaysTheServersAudioAndShowsItsProgress() throws Exception {
		tap(1);
		assertTrue(playing("nuh.wav"));
		assertTrue(player().isPlaying());
		// Notification 4 carries the title being played.
		assertEquals("Playing Hazrat Nuh", shadowOf(main.getSystemService(NotificationManager.class)).getNotification(4)
				.extras.getString("android.text"));
		// After 1000 of 3000 ms the text reads 0:01 / 0:03, and the bar reads 33, since 1000 * 100
		// / 3000 truncates to 33.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("0:01 / 0:03", ((TextView) main.findViewById(R.id.player).findViewById(R.id.duration)).getText().toString());
		assertEquals(33, ((SeekBar) main.findViewById(R.id.audioSeekbar)).getProgress());
		// the playing row is highlighted
		assertEquals(R.drawable.card_bg_selected, shadowOf(row(stories, 1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.card_bg, shadowOf(row(stories, 0).getBackground()).getCreatedFromResId());
	}

	@Test
	public void controlsAndCallsPauseResumeAndSeek() throws Exception {
		tap(0);
		main.findViewById(R.id.pause).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player().isPlaying());
		main.findViewById(R.id.play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player().isPlaying());

		SeekBar bar = (SeekBar) main.findViewById(R.id.audioSeekbar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Progress 50 with fromUser true seeks to half of 3000 ms, which is 1500.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1500, player().getCurrentPosition());

		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses, idle resumes, and an answered call pauses again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player().isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player().isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player().isPlaying());
	}

	@Test
	public void trackEndPlaysTheNextLowerSeqOfItsCategory() throws Exception {
		tap(1); // Hazrat Nuh, seq 2 of category 1
		MediaPlayer nuh = player();
		// 3100 ms runs past the 3000 ms end, so the completion moves on to the next story.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		waitFor(() -> playing("adam.wav"));
		assertEquals("Hazrat Adam", ((TextView) main.findViewById(R.id.audiotitle)).getText().toString());
		// the finished player is released, and the lowest seq ends the category with nothing next
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(nuh).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue(playing("adam.wav"));
	}

	@Test
	public void audioThatFailsToLoadAsksToTryAgain() throws Exception {
		// Makes the player throw on ibrahim.wav, the audio that row 0 plays.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://api.media-service.example/files/ibrahim.wav"),
				new IOException("network down"));
		tap(0);
		assertEquals("Try Again!", ShadowToast.getTextOfLatestToast());
		// No MediaPlayer is kept after the failed load.
		assertEquals(null, player());
	}

	@Test
	public void offlineTapWarnsAndUnknownAudioAsksToTryAgain() {
		// With no active network, the tap only shows the internet warning dialog.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row(stories, 0).performClick();
		assertEquals(main.getString(R.string.internet_warning_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		ContentValues lost = new ContentValues();
		lost.put("title", "Lost");
		lost.put("audioId", "missing");
		// A record whose audioId the server does not serve, played by passing its new row id to
		// playIndex directly.
		int id = (int) main.dbHandler.insert("records", lost);
		main.playIndex(id, 0, true);
		waitFor(() -> "Try Again!".equals(ShadowToast.getTextOfLatestToast()));
		// The failure leaves the player bar invisible.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.player).getVisibility());
	}
}
