/*
 * Backs a list of video records, each a string map, turning every map into a recycled videos_row
 * view. One ViewHolder per inflated view is stored in its tag, so a reused row skips the
 * findViewById lookups. A row gets the selected background when its view is selected or its id
 * matches the host activity's playing id. A click either warns about the missing connection or
 * asks the host VideoMainActivity to play that record by id and category. The host activity must
 * be a VideoMainActivity, because getView and the click handler both cast to it.
 */
package com.calteza.quranicstoriesinurdu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomVideosAdp extends BaseAdapter {
	
 Context cnt;
 private Activity parent;
 private ArrayList<HashMap<String, String>> data;
 private Config config;
 private DatabaseHandler dbHelper;
 private DisplayImageOptions options;
 /**
  * -1 means no row is chosen; only setSelectedPosition and selectedPosition touch it, and getView
  * doesn't read it.
  */
 int mSelectedItem = -1;
 String songs="abcdefghijklmnop";
 private AQuery aq;
 int favourite=0;
 int recordId=0;
 /**
  * When true, a click plays the record even without a network connection.
  */
 private boolean offlineAdp = false;
 private String url;
 
 private static final String TAG = "CustomVideosAdp";
 

 /**
  * The application context, not the activity, feeds AQuery, Config and DatabaseHandler; the
  * activity is kept only for dialogs, resources and the play calls.
  */
 public CustomVideosAdp(Activity _cnt,ArrayList<HashMap<String, String>> values, boolean _offlineadp) {
	 super();
     this.offlineAdp = _offlineadp;
	 this.parent = _cnt;
     this.cnt = _cnt.getApplicationContext();
	 this.data = values;
	 this.aq = new AQuery(cnt);
	 this.config = new Config(cnt);
	 this.dbHelper = new DatabaseHandler(cnt);
	 
      options = new DisplayImageOptions.Builder()
      .showImageOnLoading(R.drawable.tile_blank)
      .showImageForEmptyUri(R.drawable.loading)
      .showImageOnFail(R.drawable.ic_launcher)
      .cacheInMemory(true)
      .cacheOnDisk(true).considerExifParams(true)
      .bitmapConfig(Bitmap.Config.RGB_565)
      .build();
 }
 @Override
 public int getCount() {
     return this.data.size();
 }

 @Override
 public Object getItem(int position) {
     return this.data.get(position);
 }

 @Override
 public long getItemId(int position) {
     // Every row reports id 0; the record id travels in the row's hidden jokeId text instead.
     return 0;
 }

 public int selectedPosition() {
     return mSelectedItem;
 }

 public void setSelectedPosition(int pos) {
	 this.mSelectedItem = pos;
 }

 @Override
 public View getView(int position, View convertView, ViewGroup viewGroup) {
 ViewHolder row;
 HashMap<String, String>  rowData = null;
 if (convertView == null) {
	    convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.videos_row, viewGroup, false);
	
	     row = new ViewHolder();
	     row.title = (TextView) convertView.findViewById(R.id.pagetitle);
	     row.recordId = (TextView) convertView.findViewById(R.id.jokeId);
	     row.categoryId = (TextView) convertView.findViewById(R.id.categoryId);
	     row.duration = (TextView) convertView.findViewById(R.id.duration);
	     row.extratxt = (TextView) convertView.findViewById(R.id.extraText);
	     row.isNew = (ImageView) convertView.findViewById(R.id.new_tag);
	     convertView.setTag(row);

 } else {
     row = (ViewHolder) convertView.getTag();
 }
 
 rowData = this.data.get(position);

 // The click handler later reads these two texts back and parses them as integers, so they must
 // hold plain numbers.
 row.recordId.setText(rowData.get("_id"));
 row.categoryId.setText(rowData.get("category"));
 row.title.setText(getSummery(rowData.get("title")));
 row.duration.setText(getSummery(rowData.get("duration")));
 row.extratxt.setText(rowData.get("pub_date"));
 
 // Highlight the row that is selected or currently playing
 if ((!convertView.isSelected() && !row.recordId.getText().toString().matches(((VideoMainActivity) parent).playingId())))
 {
	 convertView.setBackground(parent.getResources().getDrawable(R.drawable.card_bg));
 } else{
	 convertView.setBackground(parent.getResources().getDrawable(R.drawable.card_bg_selected));
	 
 }
 
  
  // Every row map needs an isLatest entry; only the exact value "1" shows the new tag.
  if(rowData.get("isLatest").matches("1"))
  {
	  row.isNew.setVisibility(View.VISIBLE);
  }else{
	  row.isNew.setVisibility(View.INVISIBLE);
  }
  
 
 // The listener is set again on each bind, and it reads the ids from the clicked view, so a
 // recycled row never plays a stale record.
 convertView.setOnClickListener(new View.OnClickListener() {
     @Override
     @SuppressLint("ShowToast")
     public void onClick(View v) {
    	 v.setSelected(true);
    	 
    	 if((!dbHelper.isNetworkAvailable()) && (!offlineAdp))
    	 {

    		 	 new AlertDialog.Builder(parent)
				 .setIcon(android.R.drawable.ic_dialog_alert)
				 .setTitle(R.string.internet_warning_title)
				 .setMessage(R.string.internet_warning)
				 .setNegativeButton(R.string.cancel, null)
				 .show();
         } else {
         // The ids come from the clicked row's own TextViews, not from the position.
         TextView recordId = (TextView)(v.findViewById(R.id.jokeId));
         TextView catId = (TextView)(v.findViewById(R.id.categoryId));
        
        // Non-numeric id text makes Integer.valueOf throw; the exception is logged and nothing
        // plays.
        try {
			((VideoMainActivity) parent).playIndex(Integer.valueOf(recordId.getText().toString()),Integer.valueOf(catId.getText().toString()),true);
		} catch (Exception e) {
			Log.e("intent error",e.toString());
		}
         }
     }
 });
 return convertView;
 }


 /**
  * Keeps at most the first 48 characters: a 60-character title comes back as its first 48, and a
  * 30-character one unchanged. txt must not be null.
  */
 public String getSummery(String txt){
		String returnTxt="";
		int length = 48;
		if(txt.length() > length){
			returnTxt = txt.substring(0,length);
		}else 
		{
			returnTxt=txt;
		}
		return returnTxt;
	}
 
 static class ViewHolder {
 	 TextView recordId;
 	 TextView categoryId;
     TextView title;
     TextView duration;
     TextView extratxt;
     ImageView isNew;
 }
}
