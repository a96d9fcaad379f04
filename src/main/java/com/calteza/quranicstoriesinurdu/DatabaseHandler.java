/*
 * Manages the app's SQLite database "dnf_quranicstoriesinurdu" at version 1, with tables for
 * notifications, categories and story records. The constructor opens a writable database and keeps
 * it in db, which insert and update use directly. startBulkUpdate and completeBulkUpdate wrap
 * those calls in one transaction. The class also offers raw query helpers, a connectivity check
 * and a HEAD request that reports a click.
 */
package com.calteza.quranicstoriesinurdu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.androidquery.AQuery;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHandler extends SQLiteOpenHelper {
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;
	// Database Name
	private static final String DATABASE_NAME = "dnf_quranicstoriesinurdu";
	private static final int CALLBACK = 0x00;
	Context _context;
	SQLiteDatabase db;
    DatabaseHandler dbHelper;
    AQuery aq;
    private Config config;
    private ArrayList<HashMap<String, String>> rssItemList;
    private static final String TAG = "Database Handler";
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this._context = context;
		this.config = new Config(_context);
		// Opening here runs onCreate on first use and gives insert and update a handle before any
		// other method is called.
		db = this.getWritableDatabase();
	}
	
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		String recordstableSQl;
		String categoriestableSQl;
		String notificationtableSQl;
		
		 // In SQLite, "DEFAULT 255" makes 255 the stored value when a column is left out; it
		 // doesn't limit the text length.
		 notificationtableSQl="CREATE TABLE IF NOT EXISTS \"notifications\" (" +
				 "\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
				 "\"title\" VARCHAR DEFAULT 255, " +
				 "\"type\" INTEGER , " +
				 "\"text\" VARCHAR DEFAULT 255, " +
				 "\"app_url\" VARCHAR DEFAULT 255, "+
				 "\"large_icon\" VARCHAR DEFAULT 255, "+
				 "\"showed\" INTEGER , "+
				 "\"created_on\" DATETIME DEFAULT (current_date)"+
				 ")";
		 
		 categoriestableSQl="CREATE TABLE IF NOT EXISTS \"category\" (" +
				 "\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
				 "\"serverId\" INTEGER , " +
				 "\"seq\" INTEGER , " +
				 "\"title\" VARCHAR DEFAULT 255, "+
				 "\"image\" VARCHAR DEFAULT 255, "+ 
				 "\"created_on\" DATETIME DEFAULT (current_date)" +
				 ")";
		 
		 // The adapter reads _id, category, title, duration and pub_date from these rows, and
		 // DownloadTask writes the saved file name into downloadedVid.
		 recordstableSQl="CREATE TABLE IF NOT EXISTS \"records\" (" +
				 "\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
				 "\"serverId\" INTEGER , " +
				 "\"seq\" INTEGER , " +
				 "\"title\" VARCHAR DEFAULT 255, " +
				 "\"duration\" VARCHAR DEFAULT 255, " +
				 "\"textlong\" VARCHAR DEFAULT 255, " +
				 "\"embed\" VARCHAR DEFAULT 255, " +
				 "\"audioId\" VARCHAR DEFAULT 255, " +
				 "\"onlineVidSource\" TEXT , " +
				 "\"downloadedVid\" VARCHAR(255), " +
				 "\"category\" INTEGER, " +
				 "\"favourite\" INTEGER DEFAULT 0, " +
				 "\"fav_date\" DATETIME, " +
				 "\"pub_date\" DATETIME, " +
				 "\"is_new\" INTEGER DEFAULT 0, " +
				 "\"status\" INTEGER DEFAULT 0, " +
				 "\"is_seen\" INTEGER DEFAULT 0, "+
				 "\"created_on\" DATETIME DEFAULT (current_date))";
		 
		 
		 db.execSQL(notificationtableSQl);
		 db.execSQL(categoriestableSQl);
		 db.execSQL(recordstableSQl);
		
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS records");
		// notifications is not dropped, so its rows survive an upgrade; the IF NOT EXISTS in
		// onCreate leaves that table as it is.
		db.execSQL("DROP TABLE IF EXISTS category");
		
		// Create tables again
		onCreate(db);
	}
	/**
	 * Must be paired with completeBulkUpdate on the same thread; every insert and update in
	 * between joins one transaction.
	 */
	public void startBulkUpdate(){
		this.db = this.getWritableDatabase();
		this.db.beginTransaction();
	}
	
	public void completeBulkUpdate(){
		// Marking success before endTransaction commits the work; endTransaction alone would roll
		// it back.
		this.db.setTransactionSuccessful();
		this.db.endTransaction();
	}

	public long insert(String tablename, ContentValues values) {
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return this.db.insert(tablename, null, values);
	}

	/**
	 * criteria is a raw WHERE clause with no bound arguments, such as "_id=12"; the count of
	 * changed rows is returned.
	 */
	public long update(String tablename, ContentValues values, String criteria) {
		return this.db.update(tablename, values, criteria, null);
	}

	public boolean deleteRow(String table, String key, String rowId) {
		db = this.getWritableDatabase();
		// The condition is built by concatenation: deleteRow("records", "_id", "7") deletes where
		// "_id=7".
		db.delete(table, key + "=" + rowId, null);
		return false;
	}

	public Cursor query(String query) {
		Cursor c = null;
		db = this.getWritableDatabase();
		try {
			c = db.rawQuery(query, null);
		} catch (Exception e) {

		}
		// The cursor comes back already on its first row, and the caller owns it and must close
		// it.
		c.moveToFirst();
		return c;
	}
	
	public String queryValue(String query) {
		Cursor c = null;
		db = this.getWritableDatabase();
		try {
			c = this.getWritableDatabase().rawQuery(query, null);
		} catch (Exception e) {

		}
		c.moveToFirst();
		// Returns column 0 of the first row, as for "SELECT count(*) FROM records"; the query must
		// yield at least one row.
		return c.getString(0);
	}
	
	/**
	 * Does blocking network I/O, so it has to run off the UI thread. Only the HTTP status is
	 * printed, and any I/O error is printed and swallowed.
	 */
	public void gotClick(String packages, String type)
  {
	  	String device_id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String md5Key = "YOUR_API_KEY";
		String  _url = "http://api.clicktracker.example/1.2/click/"+md5Key+"/"+device_id+"/"+packages+"/"+type+"/";
		
	    HttpURLConnection connection = null;
	    
	    try {
	        //Create connection
	        URL u = new URL(_url);
	        connection = (HttpURLConnection) u.openConnection();
	        connection.setRequestMethod("HEAD");
	                
	        int code = connection.getResponseCode();
	        System.out.println("" + code);
	    } catch (MalformedURLException e) {
	    	 e.printStackTrace();
		} catch (IOException e) {
	    	 e.printStackTrace();
	    }
	    finally {
	        if (connection != null) {
	        	// Disconnecting in finally releases the connection whether the request succeeded
	        	// or threw.
	        	connection.disconnect();
	        }
	    }
      
	}
	
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // False when there is no active network at all, and also when one exists but isn't
	    // connected.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
 
}
