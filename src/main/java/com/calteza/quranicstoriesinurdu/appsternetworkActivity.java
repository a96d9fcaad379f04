/*
 * Reads the stored type 2 notifications into a two-line list, title over text, highest _id first,
 * and sends a tapped row to the store through a market: link.
 */
package com.calteza.quranicstoriesinurdu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * More apps: the apps that pushes of type 2 announced; tapping one opens its store page.
 */
public class appsternetworkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cursor stays open for both the adapter and the click handler; _id is selected
		// because SimpleCursorAdapter needs that column.
		final Cursor c = new DatabaseHandler(getApplicationContext())
				.query("select _id, title, text, app_url from notifications where type=2 order by _id desc");
		ListView list = new ListView(this);
		list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
				new String[] { "title", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows the cursor's rows directly, so a list position is a cursor
				// row; column 3 is app_url.
				c.moveToPosition(position);
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + c.getString(3))));
				} catch (ActivityNotFoundException e) {
					// no store on this device
				}
			}
		});
		setContentView(list);
	}
}
