/*
 * Receives cloud messages handed over by a wakeful broadcast receiver and, for ordinary data
 * messages, turns the extras into one posted notification whose style and tap target depend on the
 * "type" extra. onHandleIntent filters by message type, waits through five five-second steps, then
 * calls sendNotification, and releases the wake lock after that work returns. sendNotification
 * downloads the large icon through getBitmapFromURL and picks a sound. For types 2 and 6 it also
 * writes rows through DatabaseHandler before building the notification. Every notification is
 * posted under the same id, so a newer one replaces the one already shown.
 */
package com.calteza.quranicstoriesinurdu;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService
{
	/**
	 * Passed to every notify call, so at most one notification from this service is visible at a
	 * time.
	 */
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Looked up again on each sendNotification call rather than once per service.
	 */
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	private static final String TAG = "GcmIntentService";

	public GcmIntentService()
	{
		// The name given to super names the worker thread, where intents are handled one at a time
		// in arrival order.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// A message with no extras skips all handling but still reaches completeWakefulIntent
		// below.
		if (!extras.isEmpty())
		{ // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
			{
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
			{
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{
				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++)
				{
					// Five passes of 5000 ms delay the notification by about 25 seconds on the
					// worker thread; an interrupt is swallowed and only cuts the current sleep
					// short.
					Log.i(TAG, "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
					try
					{
						Thread.sleep(5000);
					}
					catch (InterruptedException e)
					{
					}
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.
				sendNotification(extras);
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(Bundle extras)
	{
		// app_url carries a store package name for type 2 and a JSON record for type 6.
		String appurl = extras.getString("app_url");
		String LargeIcon = extras.getString("large_icon");
		// The type extra must be a decimal integer string; its value chooses the switch branch
		// below.
		int notificationType = Integer.valueOf(extras.getString("type").toString());
		Log.e(TAG, "Icon:" +LargeIcon );
		// The download runs on the worker thread before the notification is built; when it fails,
		// the null bitmap is passed unchanged into the big picture styles.
		Bitmap bitmap = getBitmapFromURL(LargeIcon);
		
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 is shared with the other PendingIntents below; FLAG_CANCEL_CURRENT drops
		// the extras of an earlier matching intent, such as a story's itemID and category.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class).putExtra("update", "true"), PendingIntent.FLAG_CANCEL_CURRENT);
		
		// The title and text extras feed the collapsed view here and the expanded styles set in
		// the switch.
		NotificationCompat.Builder mBuilder = 
		        new NotificationCompat.Builder(this)
		        .setContentTitle(extras.getString("title"))
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setAutoCancel(true)
		        .setContentText(extras.getString("text"));
		
		
		// Falls back from the notification sound to the ringtone and then the alarm default; if
		// all three are null, setSound below receives null.
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		  if (alarmSound == null)
		  {
			  alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

		  	if(alarmSound == null)
	            {
	               alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	            }
		  	}
		// Type 1 shows big text and opens the splash screen with the update flag, 2 promotes
		// another app, 3 asks for a rating, 6 announces an audio record, and any other value
		// behaves like type 1.
		switch (notificationType)
		{
			case 1:
				mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("text")));
				mBuilder.setContentIntent(contentIntent);
				break;

			case 2:
				//Log this record to the notifications table.
				ContentValues insertmap = new ContentValues();
				insertmap.put("title", extras.getString("title"));
				insertmap.put("type",Integer.valueOf(extras.getString("type")));
				insertmap.put("text", extras.getString("text"));
				insertmap.put("app_url",extras.getString("app_url"));
				insertmap.put("large_icon",extras.getString("large_icon"));
				insertmap.put("showed",0);
				
				// A database failure is only logged, and the notification is still built and
				// posted.
				try
				{
					Log.e(TAG, "Log new app record");
					DatabaseHandler dbHelper = new DatabaseHandler(this);
					
					dbHelper.insert("notifications", insertmap);
				}
				catch (Exception ex)
				{
					Log.e(TAG, "Exception:" +ex );
				}
				
				mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap)
                .setBigContentTitle(extras.getString("title"))
                .setSummaryText(extras.getString("text")));
				
				 Uri newAppuri = Uri.parse("market://details?id="+appurl);
				 Intent AppLinkToMarket = new Intent(Intent.ACTION_VIEW, newAppuri);
				 PendingIntent newAppIntent = PendingIntent.getActivity(this, 0, AppLinkToMarket, PendingIntent.FLAG_UPDATE_CURRENT);
				 
				 // Both the Install button and a tap on the body open the same store page.
				 mBuilder.addAction(android.R.drawable.stat_sys_download,"Install", newAppIntent);
				 mBuilder.setContentIntent(newAppIntent);
					break;
				 
			case 3:
				//Rating
	            Uri uri = Uri.parse("market://details?id=" + getApplication().getPackageName());
			 Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			 PendingIntent ratingIntent = PendingIntent.getActivity(this, 0, myAppLinkToMarket, PendingIntent.FLAG_UPDATE_CURRENT);
	
			 mBuilder.addAction(android.R.drawable.btn_star_big_on,"Rate Us", ratingIntent);
			 mBuilder.setContentIntent(contentIntent);
			 mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("text")));
				break;
				
			case 6: //Audio Cast Category
					// If the JSON cannot be parsed, itemID stays null and CategoryID stays empty,
					// and those values still go to the splash screen below.
					String itemID = null;
					String CategoryID = "";
					PendingIntent videoIntent;
					
					Log.e(TAG, "Record : " + appurl);

					try
					{
						// The record arrives as a JSON string in the app_url extra
						JSONObject jsonObj = new JSONObject(appurl);
						
						ContentValues map = new ContentValues();
						// The JSON field "extras" supplies both textlong and pub_date, so the
						// is_new step below compares those values.
						map.put("serverId",jsonObj.getString("id"));
						map.put("title",jsonObj.getString("title"));
						map.put("duration",jsonObj.getString("duration"));
						map.put("textlong",jsonObj.getString("extras"));
						map.put("category",jsonObj.getString("category"));
						map.put("audioId",jsonObj.getString("source"));
						map.put("pub_date",jsonObj.getString("extras"));
						map.put("status",jsonObj.getString("status"));
						map.put("seq",jsonObj.getString("seq"));
						CategoryID= jsonObj.getString("category");
						Log.e("GcmIntentService", "Noti Data:" + map.toString());

						try
						{
							DatabaseHandler dbHelper = new DatabaseHandler(this);
							// The serverId is escaped as an SQL string literal, so an id of 42
							// gives where serverId='42'. No match means an insert; otherwise the
							// existing row is updated and its _id is reused.
							Cursor cursor = dbHelper.query("select _id from records where serverId=" + DatabaseUtils.sqlEscapeString(jsonObj.getString("id")));

							if (cursor.getCount() == 0)
							{
								itemID = String.valueOf(dbHelper.insert("records", map));
								Log.e("GcmIntentService", "Insert of " + itemID + " & Cat : " +CategoryID);
							}
							else
							{
								cursor.moveToFirst();
								itemID = String.valueOf(cursor.getInt(0));
								dbHelper.update("records", map, "serverId=" + DatabaseUtils.sqlEscapeString(map.getAsString("serverId")));
								Log.e("GcmIntentService", "Update of " + itemID + " & Cat : " +CategoryID);
							}

							cursor.close();
							
							// After the insert or update, is_new is cleared on every row and then
							// set on each row whose pub_date equals the largest one, so ties are
							// all marked new.
							String latestDate = dbHelper.queryValue("SELECT MAX(pub_date) FROM records limit 1");
							dbHelper.query("update records set is_new='0'");
							dbHelper.query("update records set is_new='1' where pub_date=" + DatabaseUtils.sqlEscapeString(String.valueOf(latestDate)));
						}
						catch (Exception ex)
						{
							Log.e("GcmIntentService", "Exception:" + ex);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					// The itemID and category extras tell the splash screen which record to open.
					Intent vidIntent = new Intent(this, SplashActivity.class);
					vidIntent.putExtra("itemID", itemID);
					vidIntent.putExtra("category", CategoryID);
					videoIntent = PendingIntent.getActivity(this, 0, vidIntent,	PendingIntent.FLAG_CANCEL_CURRENT);
					
					mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
					                .bigPicture(bitmap)
					                .setBigContentTitle(extras.getString("title"))
					                .setSummaryText(extras.getString("text")));
					
					// The Listen button and a tap on the body share the same PendingIntent.
					mBuilder.addAction(android.R.drawable.ic_media_play,"Listen", videoIntent);
					mBuilder.setContentIntent(videoIntent);
					break;

			default:
				mBuilder.setContentIntent(contentIntent);
				mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("text")));
				break;

		}

		// Set after the switch so every type gets the same sound.
		mBuilder.setSound(alarmSound);
		mBuilder.setAutoCancel(true);
		// Reusing NOTIFICATION_ID replaces any notification this service posted earlier.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Returns null on any IOException. A null or malformed URL raises MalformedURLException, which
	 * is caught here, and decodeStream returns null for data it cannot decode.
	 */
	public Bitmap getBitmapFromURL(String strURL)
	{
		Bitmap bitmap = null;
	    try
	    {
	        URL url = new URL(strURL);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        bitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	    } 
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    return bitmap;
	}
	
	/**
	 * Looks at the most recent task only and compares its top activity's package with the caller's
	 * package, ignoring case; an empty task list gives false.
	 */
	public static boolean isAppInForeground(Context c)
	{
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
		if (task.isEmpty())
		{
	        return false;
		}
		return task.get(0).topActivity.getPackageName().equalsIgnoreCase(c.getPackageName());
	}
	
}
