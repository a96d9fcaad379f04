/*
 * Downloads one video in the background into the external "quranicstoriesinurdu" folder and
 * reports its progress in a notification. The task expects the URL in Urls[0] and the record id in
 * Urls[1]. onPreExecute creates the notification, then doInBackground streams the file and hands
 * it to the media scanner. onPostExecute either marks the download failed or stores the file name
 * in the record's downloadedVid column.
 */
package com.calteza.quranicstoriesinurdu;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<String, Integer, String> {
	 
	private NotificationHelper mNotificationHelper;
	private Context _context;
	private final int TIMEOUT_CONNECTION = 5000;
	private final int TIMEOUT_SOCKET = 30000;
	private final String TAG = "Download Task";
	/**
	 * Set on the background thread and read in onPostExecute, which runs after doInBackground
	 * returns.
	 */
	private String recordId = "";
	private String videoFile = "";
	private DatabaseHandler dbHelper;
	/**
	 * Threshold for progress updates: a new percentage is shown only when it exceeds this value.
	 */
	private int currentPrograss = 0;


	public DownloadTask(Context context) {
	    _context = context;
	    mNotificationHelper = new NotificationHelper(context);
	    dbHelper = new DatabaseHandler(_context);
	}
	
	
	 @Override
	    protected String doInBackground(String... Urls) {
	        try {
	            // With fewer than two arguments, or a bad URL, the exception is caught below and
	            // the task returns null.
	            URL url = new URL(Urls[0]);

	            long startTime = System.currentTimeMillis();
	            Log.e(TAG,"image download beginning: "+Urls[0]);
	            this.recordId = Urls[1];
	            
	            URLConnection ucon = url.openConnection();
	            // Connecting gives up after 5 s, while reads may wait up to 30 s for data.
	            ucon.setReadTimeout(TIMEOUT_SOCKET);
	            ucon.setConnectTimeout(TIMEOUT_CONNECTION);
	       	    
	        	// -1 when the server sends no length; then no progress is published and the
	        	// notification stays at its start state.
	        	int fileLength = ucon.getContentLength();
	        	
	        	InputStream is = ucon.getInputStream();
	        	BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);
	        	File file = new File(Environment.getExternalStorageDirectory() + "/quranicstoriesinurdu");
	        	// mkdir's result is ignored; an existing folder is fine, but a missing parent
	        	// makes the FileOutputStream below throw.
	        	file.mkdir();

	        	long unixTime = System.currentTimeMillis() / 1000L;
	        	// The name has one-second resolution, from the Unix time in seconds.
	        	videoFile = "video-"+unixTime+".mp4";
	        	
	        	FileOutputStream outStream = new FileOutputStream(file + "/"+videoFile);
	        	byte[] buff = new byte[5 * 1024];

	    	   /**
	    	    * Read bytes (and store them) until there is nothing more to read(-1)
	    	    */
	        	long total = 0;
	    		int len;
	        	while ((len = inStream.read(buff)) != -1)
	        	{	
        
		            total += len;
		            outStream.write(buff, 0, len);
					// Percentage of the advertised length, when there is one. For example,
					// 2,560,000 of 5,120,000 bytes gives 50.
					if (fileLength > 0)
						publishProgress((int) (total * 100 / fileLength));

	        	}

	    	    /**
	    	     * Close all streams
	    	     */
        		outStream.flush();
	    	    outStream.close();
	    	    inStream.close();
	    	    
	    	    // The scan is requested only after the streams are closed, so the scanner sees the
	    	    // complete file.
	    	    galleryRepopulate(Environment.getExternalStorageDirectory() + "/quranicstoriesinurdu/"+videoFile);
	    	    return videoFile;
	    	    	
	            }catch (Exception e) {
	                 e.printStackTrace();
	    	        
	            }
			// Any failure in the download lands here, and the null result makes onPostExecute show
			// the failed state.
			return null;
	 }
	 
	 public void galleryRepopulate(String file){
		    File f = new File(file );
			Log.e(TAG, "Populate file:"+f.getAbsolutePath());
		    Uri contentUri = Uri.fromFile(f);
		    
		    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
		    _context.sendBroadcast(mediaScanIntent);
	 }
	 
	 @Override
	    protected void onPreExecute() {
		 mNotificationHelper.createNotification();
		 // Reset so the first percentage above zero triggers an update.
		 currentPrograss = 0;
		 Log.e(TAG,"Create Notification");
	    }
	 
	 
	 
	 /**
	  * Runs on the UI thread even when the download threw. result is then null, and the
	  * notification tells of the failure with no file named on the record.
	  */
	 @Override
	    protected void onPostExecute(String result) { 
		 if (result == null) {
			 mNotificationHelper.failed();
			 return;
		 }
		 mNotificationHelper.completed();
		 Log.e(TAG,"Cancle Notification");
		 try {
				 ContentValues map = new ContentValues();
			 	 map.put("downloadedVid", videoFile);
			 	 // Records the bare file name against the record, e.g. criteria "_id=12", not the
			 	 // full path.
			 	 dbHelper.update("records", map, "_id="+recordId);
			 	 
            } catch (Exception e) {
            	Log.e(TAG, "Got Error");
            }
	 }
	 
	 @Override
	    protected void onProgressUpdate(Integer... progress) {
		    // Only refresh the notification in steps of about 5 percent
		    if (progress[0] > currentPrograss){
				mNotificationHelper.progressUpdate(progress[0]);
				// Updates are spaced by about five points and capped at 99. For example, 3 shows
				// and sets 8, 7 is skipped, and 9 shows and sets 14. Then 96 sets 99, and 100
				// still exceeds 99, so the final value always appears.
				currentPrograss = (progress[0] + 5 <= 99) ? progress[0]+5 : 99;
				Log.e(TAG, "Downloading Prograss:"+progress[0]);
		    }
	    }
	 

}
