/*
 * Wraps one MediaPlayer that streams an audio URL for AudioPlayerService. playAudio releases any
 * earlier player and prepares the new one synchronously. start begins playback and a once-a-second
 * loop that sends the buffering percent, duration, position and a "position / duration" string to
 * the service. The loop stops rescheduling as soon as the player is not playing, so after a pause
 * or reset only a new start resumes the updates. The end of playback is announced to activities by
 * a broadcast.
 */
package com.calteza.quranicstoriesinurdu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
	private MediaPlayer mMediaPlayer;
	private float mediaFileLengthInMilliseconds=0; // this value contains the song duration in milliseconds. Look at getDuration() method in MediaPlayer class
	/**
	 * Bound to the looper of the thread that constructs this object; the updater loop runs there.
	 */
	private final Handler handler = new Handler();
	private static final String TAG = "MusicPlayer";
	/**
	 * Refreshed on each tick of the updater loop and used by seekTo.
	 */
	long durationInMillis = 0;
	Context _cntxt = null;
	Activity _act =null;
	/**
	 * The action the activity side must filter on to receive the completion broadcast.
	 */
	private static final String ACTION_STRING_ACTIVITY = "f6be8ffbfc72b4561f662d27b9fb7dcaToActivity";
	ProgressDialog barProgressDialog=null;
	SeekBar sk=null;
    TextView bufferTxt=null;
    /**
     * Latest buffering percent from onBufferingUpdate, set back to 0 when resets stops a playing
     * player.
     */
    int secPer=0;
	String duration =null;
	Utilities utility = new Utilities();
	AudioPlayerService _parent;
	
	public MusicPlayer(Context applicationContext, AudioPlayerService audioPlayerService)
	{
		_cntxt = applicationContext;
		_parent = audioPlayerService;
	}
	
	public boolean isPlaying()
	{	
		return mMediaPlayer.isPlaying();
	}	

	public void playAudio(String URL)
	{
		try
		{
			// resets() releases the previous player, playing, paused or finished.
			resets();
			 mMediaPlayer = new MediaPlayer();
		     mMediaPlayer.setDataSource(URL);
		     // Synchronous prepare blocks the caller until buffering of a remote source completes;
		     // on a failure the player is released, so start() finds none.
		     mMediaPlayer.prepare(); // might take long! (for buffering, etc)
					      
		     // The listeners are attached only after prepare has returned.
		     mMediaPlayer.setOnBufferingUpdateListener(this);
		     mMediaPlayer.setOnCompletionListener(this);
		     mMediaPlayer.setOnPreparedListener(this);
		   
		     mediaFileLengthInMilliseconds= mMediaPlayer.getDuration(); 
		}
		catch (Exception e) 
	    {
		    Log.e(TAG, "error: " + e.getMessage(), e);
		    // After a failure the field is null, so start, pause and seekTo do nothing until a
		    // later playAudio succeeds.
		    resets();
		    Toast.makeText(_cntxt, "Try Again!", Toast.LENGTH_SHORT).show();
		}
	}

	public void start()
	{
		if(mMediaPlayer!=null)
		{
			mMediaPlayer.start();
		
			Log.e(TAG, "first start primarySeekBarProgressUpdater");
		 	// Starts the updater loop, which then keeps rescheduling itself while playback
		 	// continues.
		 	primarySeekBarProgressUpdater();
		}
	}

	public void pause() 
	{
		if(mMediaPlayer!= null)
			{
				// Pausing ends the updater loop at its next tick, because the loop reschedules
				// only while playing.
				if(mMediaPlayer.isPlaying())
					{
						mMediaPlayer.pause();
					}
			}
	}

	/**
	 * Example: val 25 with durationInMillis 240000 gives exactPos 60000. durationInMillis is
	 * filled only by the updater loop, so before its first tick every val maps to position 0.
	 */
	public void seekTo(int val)
	{
		// val is a percentage of the total duration
				int exactPos = (int) (((float) val / 100) * durationInMillis);
	            Log.e(TAG, "seekTo:" +(((float) val / 100)));
	            
	            Log.e(TAG, exactPos  + " seekTo e:" +(((float) val / 100) * durationInMillis));
		if(mMediaPlayer!= null)
			mMediaPlayer.seekTo(exactPos);
	}

	public void resets() 
	{
		if (mMediaPlayer != null)
		{
			if (mMediaPlayer.isPlaying())
			{
				secPer = 0;
				mMediaPlayer.stop();
			}
			// Release runs whether or not the player was playing, and the field is nulled so later
			// calls see no player.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

	}

	private void primarySeekBarProgressUpdater()
	{
		if(mMediaPlayer!=null)
		{
			try
			{
				if(mMediaPlayer.isPlaying())
					{
						durationInMillis = mMediaPlayer.getDuration();
						long currentProgress = mMediaPlayer.getCurrentPosition();
						
						 duration = utility.milliSecondsToTimer(mMediaPlayer.getCurrentPosition()) + " / " +
					       		utility.milliSecondsToTimer(mMediaPlayer.getDuration());
						// Sends the buffering percent, total length, current position in
						// milliseconds and the formatted text to the owning service.
						_parent.updateAudioStatus(secPer, durationInMillis, currentProgress, duration);
						
						Runnable notification = new Runnable()
						{ 
							public void run()
								{ primarySeekBarProgressUpdater(); }
						};
						 // Each tick posts a fresh Runnable 1000 ms ahead; none is posted once
						 // playback stops.
						 handler.postDelayed(notification,1000);
					}
			}
			catch(IllegalArgumentException e)
			{
				Log.e(TAG, "IllegalArgumentException");
				e.printStackTrace();
				//Something wrong with audio data source, probably no audio available
			}
			catch(IllegalStateException e)
			{
				Log.e(TAG, "IllegalStateException");
				e.printStackTrace();
				//Something wrong with audio data source, probably no audio available
			}			
		}	
		}

 
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent)
		{
			// Holds the buffered share of the stream as a percent from 0 to 100, which the updater
			// passes on.
			secPer=percent;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			Log.e(TAG, "onCompletion called");
			Intent new_intent = new Intent();
			new_intent.setAction(ACTION_STRING_ACTIVITY);
			// Receivers must read the extra under the exact key "cammand".
			new_intent.putExtra("cammand", "f6be8ffbfc72b4561f662d27b9fb7dcacomplete");
			_cntxt.sendBroadcast(new_intent);
		}

		@Override
		public void onPrepared(MediaPlayer mediaplayer)
		{
			Log.e(TAG, "onPrepared called :" + mMediaPlayer.getDuration());
		}


}
