/*
 * Lists categories from the local category table and keeps that table in step with the server.
 * onCreateView shows what is stored at once, then starts syncServer, whose callback upserts the
 * server's categories and redraws the list. serverIds runs parallel to the shown titles, so a
 * tapped position yields that category's server id, which the activity gets along with tab 1.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The categories, loaded from the server; tapping one lists its stories on the All tab.
 */
public class FragmentVideosCategory extends Fragment {
	private static final String TAG = "FragmentVideosCategory";
	private VideoMainActivity parent;
	private ListView listView;
	private ArrayList<String> serverIds = new ArrayList<String>();

	/**
	 * The only place parent is set, so the fragment must be made here before onCreateView runs.
	 */
	public static FragmentVideosCategory newInstance(Activity _parent, int sectionNumber) {
		FragmentVideosCategory fragment = new FragmentVideosCategory();
		fragment.parent = (VideoMainActivity) _parent;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(parent);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position indexes serverIds, which showCategories filled in the same order as the
				// titles.
				parent.changeTab(1, serverIds.get(position));
			}
		});
		showCategories();
		syncServer();
		return listView;
	}

	private void showCategories() {
		Cursor c = parent.dbHandler.getReadableDatabase().rawQuery("select serverId, title from category order by seq", null);
		ArrayList<String> titles = new ArrayList<String>();
		// Cleared and refilled alongside titles, so both lists share the same length and the order
		// that "order by seq" fixes.
		serverIds.clear();
		while (c.moveToNext()) {
			serverIds.add(c.getString(0));
			titles.add(c.getString(1));
		}
		c.close();
		listView.setAdapter(new ArrayAdapter<String>(parent, android.R.layout.simple_list_item_1, titles));
	}

	private void syncServer() {
		new AQuery(parent).ajax("http://api.media-service.example/1.2/categories/YOUR_APP_ID/", JSONArray.class,
				new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray json, AjaxStatus status) {
						// On failure the stored categories stay on screen and the table is left
						// untouched.
						if (json == null) {
							Log.e(TAG, "No categories: " + status.getCode());
							return;
						}
						DatabaseHandler dbHelper = parent.dbHandler;
						dbHelper.startBulkUpdate();
						try {
							for (int i = 0; i < json.length(); i++) {
								JSONObject item = json.getJSONObject(i);
								ContentValues map = new ContentValues();
								map.put("serverId", item.getString("id"));
								map.put("seq", item.getString("seq"));
								map.put("title", item.getString("title"));
								map.put("image", item.getString("image"));
								// Matches on serverId: updates an existing row, inserts when none
								// matched.
								if (dbHelper.db.update("category", map, "serverId=?", new String[] { item.getString("id") }) == 0)
									dbHelper.insert("category", map);
							}
						} catch (JSONException e) {
							Log.e(TAG, "Bad categories: " + e);
						}
						dbHelper.completeBulkUpdate();
						// Re-reads the table, so the list shows the merged result in seq order.
						showCategories();
					}
				});
	}
}
