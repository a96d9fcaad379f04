/*
 * Lists stories from the local records table and refreshes that table from the server.
 * getListingfromDB rebuilds the records list from SQLite, filtered by category and capped by
 * limit, and refreshListView wraps that list in a new adapter. syncServer upserts the server's
 * JSON into the same table inside a bulk update, then asks the activity to refresh. The records
 * field is shared state, so getRecordsCount reports the size of the latest query.
 */
package com.calteza.quranicstoriesinurdu;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of stories: mode 2 lists every category, or the one set with updateCategory.
 */
public class FragmentVideos extends Fragment {
	private static final String TAG = "FragmentVideos";
	// records column, then the server's name for it; a push of type 6 stores records the same way
	private static final String[] RECORD_FIELDS = { "serverId", "id", "title", "title", "duration", "duration",
			"textlong", "extras", "category", "category", "audioId", "source", "pub_date", "extras",
			"status", "status", "seq", "seq" };

	private VideoMainActivity parent;
	private DatabaseHandler dbHelper;
	private AQuery aq;
	private ListView listView;
	private ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
	private int mode;
	private int category;
	/**
	 * The most rows getListingfromDB returns; it is bound as the LIMIT parameter.
	 */
	private int limit;

	/**
	 * Takes dbHandler from the activity, so the activity must have it set before building the
	 * fragment, and the cast fails for any other activity class. The ListView is made once here,
	 * and onCreateView returns that same view each time.
	 */
	public FragmentVideos(Activity _parent, int _mode, int _category, int _limit) {
		parent = (VideoMainActivity) _parent;
		mode = _mode;
		category = _category;
		limit = _limit;
		dbHelper = parent.dbHandler;
		aq = new AQuery(_parent);
		listView = new ListView(_parent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return listView;
	}

	public int getMode() {
		return mode;
	}

	public int getCategory() {
		return category;
	}

	/**
	 * Only stores the value; the list changes on the next refreshListView or getListingfromDB.
	 */
	public void updateCategory(int _category) {
		category = _category;
	}

	public int getRecordsCount() {
		return records.size();
	}

	/**
	 * The stories of the category, or of all when it is 0, highest seq first, at most limit rows.
	 */
	public ArrayList<HashMap<String, String>> getListingfromDB() {
		String q = "select _id, category, title, duration, pub_date, is_new from records";
		String[] args = { String.valueOf(limit) };
		// With category 3 and limit 20, the query reads "... where category=? order by seq desc
		// limit ?" with arguments "3" and "20". With category 0, only "20" is bound and every
		// category is listed.
		if (category > 0) {
			q += " where category=?";
			args = new String[] { String.valueOf(category), String.valueOf(limit) };
		}
		Cursor c = dbHelper.getReadableDatabase().rawQuery(q + " order by seq desc limit ?", args);
		// A new list replaces the old one, so getRecordsCount counts only this query's rows;
		// is_new is stored under the key isLatest.
		records = new ArrayList<HashMap<String, String>>();
		while (c.moveToNext()) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("_id", c.getString(0));
			row.put("category", c.getString(1));
			row.put("title", c.getString(2));
			row.put("duration", c.getString(3));
			row.put("pub_date", c.getString(4));
			row.put("isLatest", c.getString(5));
			records.add(row);
		}
		c.close();
		return records;
	}

	public void refreshListView() {
		// A fresh adapter each time, since getListingfromDB returns a new list object rather than
		// changing the old one.
		listView.setAdapter(new CustomVideosAdp(parent, getListingfromDB(), false));
	}

	/**
	 * Redraws the rows, so that the one playing shows highlighted.
	 */
	public void selectListView() {
		// Does nothing until refreshListView has set an adapter.
		if (listView.getAdapter() != null)
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Loads the server's stories into records, updating those it holds already, flags the newest
	 * ones, then has the activity refresh the list.
	 */
	public void syncServer() {
		// Set before the request; refreshFragment is called in the callback on success and on
		// failure alike.
		parent.setDownLoadProgress(true);
		aq.ajax("http://api.media-service.example/1.2/records/YOUR_APP_ID/", JSONArray.class,
				new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray json, AjaxStatus status) {
						if (json != null) {
							dbHelper.startBulkUpdate();
							try {
								for (int i = 0; i < json.length(); i++) {
									JSONObject item = json.getJSONObject(i);
									ContentValues map = new ContentValues();
									// Steps two at a time through RECORD_FIELDS: f=6 stores the
									// server's "extras" under textlong, and f=10 stores "source"
									// under audioId. getString throws when a key is absent, which
									// ends the whole loop.
									for (int f = 0; f < RECORD_FIELDS.length; f += 2)
										map.put(RECORD_FIELDS[f], item.getString(RECORD_FIELDS[f + 1]));
									// Updates the row with this serverId and inserts only when
									// none matched, so a story sent twice is stored once.
									if (dbHelper.db.update("records", map, "serverId=?",
											new String[] { item.getString("id") }) == 0)
										dbHelper.insert("records", map);
								}
								// Runs after the loop so it sees the new rows. It sets is_new to 1
								// on every row whose pub_date equals the latest, so stories
								// sharing that date are all flagged, and 0 on the rest.
								dbHelper.db.execSQL("update records set is_new=(pub_date is (select max(pub_date) from records))");
							} catch (JSONException e) {
								Log.e(TAG, "Bad records: " + e);
							}
							dbHelper.completeBulkUpdate();
						} else
							Log.e(TAG, "No records: " + status.getCode());
						parent.refreshFragment();
					}
				});
	}
}
