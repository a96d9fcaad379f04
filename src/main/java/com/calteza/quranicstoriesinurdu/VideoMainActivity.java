/*
 * Hosts a two-tab pager (categories and all videos) tied to action bar tabs, a navigation drawer,
 * and a bottom audio player bar that drives AudioPlayerService through broadcasts limited to this
 * app's package. A track is played by playIndex looking up a records row, getMediaFireUrl fetching
 * its stream URL over AQuery, and playAudio showing the player and broadcasting a play command to
 * the service. The service reports back to activityReceiver: status messages refresh the seek bar
 * and buttons, and a completion message calls nextTrack, which chains into playIndex again. Shared
 * fields tie the tabs together: queryCategory carries a category filter from changeTab into
 * onTabSelected, and downloadProgress keeps a second server sync from starting until
 * refreshFragment clears it. Ads, push registration and a call-state listener that pauses playback
 * are set up once in onCreate.
 */
package com.calteza.quranicstoriesinurdu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class VideoMainActivity extends Activity implements ActionBar.TabListener {

	/**
	 * Log tag taken from the runtime class's simple name, so a subclass would log under its own
	 * name.
	 */
	private String TAG = getClass().getSimpleName();

	private DrawerLayout mDrawerLayout;
	private ListView drawerListView;
	private String[] drawerListViewItems;
	private ActionBarDrawerToggle mDrawerToggle;

	private AQuery aq;
	public Fragment f;

	public DatabaseHandler dbHandler;
	private Tracker mTracker;
	private GoogleCloudMessaging gcm;
	private String regid;
	private Config config;
	private InterstitialAd interstitial;
	private AdView adView;

	/**
	 * Category filter handed from changeTab to the all-videos page; 0 means no filter.
	 * onTabSelected applies it once and then resets it to 0.
	 */
	private int queryCategory = 0;
	public ActionBar actionBar;
	/**
	 * Fragment returned for the most recently selected tab. refreshFragment and playIndex act on
	 * it only when it is a FragmentVideos.
	 */
	private Fragment CurrentFragment;
	private Fragment PreviousFragment;
	private Fragment fragment;
	/**
	 * True while a server sync is running. onTabSelected skips syncServer while it is set, and
	 * refreshFragment clears it.
	 */
	private boolean downloadProgress = false;

	/**
	 * Playing flag from the last service status broadcast. A positive value makes updatePlayerUI
	 * show the pause button.
	 */
	private int isplaying = 0;
	int primaryProgress = 0;
	/**
	 * Secondary (buffered) progress from the status broadcast, applied to the seek bar unchanged.
	 */
	int seconderyProgress;

	String audioStatus = "";

	/**
	 * Position and length from the status broadcast. updatePlayerUI turns them into the seek bar
	 * value on the 0–100 scale that playAudio sets.
	 */
	Long totalDuration;
	Long currentPos;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	SeekBar progressBar;
	TextView songTitleStatus;
	ImageButton pauseButton;
	ImageButton playButton;
	TextView songTitleField;

	/**
	 * _id of the records row being played. nextTrack reads its category and seq, and playingId
	 * hands it to the download task.
	 */
	private int playerIndex = 0;
	/**
	 * Set by showNewApp and read back by its dialog's OK handler to mark the row as shown and open
	 * the store page.
	 */
	private int newAppNotificationId;
	private String AppPackage;
	private int modes;
	private String itemId;
	private String categoryId;
	/**
	 * Stream URL of the current track, stored by playAudio and reused by the drawer's download
	 * item.
	 */
	private String url;
	private String songTitle;

	Utilities utility = new Utilities();
	/**
	 * Cleared whenever a new track starts and set again by the first status update that follows.
	 */
	private boolean enableClicks = false;
	/**
	 * False while the new-app dialog is waiting for OK. playAudio loads an interstitial only when
	 * this is true.
	 */
	public boolean showFullscreen = true;
	/**
	 * Cleared by phoneStateListener during a call, so onClickPlayButton ignores taps until the
	 * call ends.
	 */
	public boolean canPlayAudio = true;
	/**
	 * Whether the user wants playback running. After a call ends, playback resumes only if this is
	 * true.
	 */
	public boolean isPlayingFlag = false;

	/**
	 * Setup order matters: the adapter gets its all-videos fragment before setAdapter and before
	 * the tab loop asks for page titles, and switchTab(0) runs only after the tabs exist. The
	 * player bar is shown only when the launching intent carries extras; otherwise it is hidden
	 * until a track is played.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_main);
		Intent itent = getIntent();
		aq = new AQuery(this);
		config = new Config(this);
		dbHandler = new DatabaseHandler(getApplicationContext());
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(false);

		// Initialize database
		dbHandler = new DatabaseHandler(getApplicationContext());

		// Initialize Fragments
		mSectionsPagerAdapter = new SectionsPagerAdapter(this,
				getFragmentManager());
		// This single FragmentVideos instance serves as the all-videos page. It is created in mode
		// 2 with the current queryCategory as its category.
		mSectionsPagerAdapter.addData(new FragmentVideos(VideoMainActivity.this, 2, queryCategory, 20));

		// Initialize view pager
		mViewPager = (ViewPager) findViewById(R.id.pager);

		// Set the adapter for view pager
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// With only two pages, a limit of 1 keeps the page that is not on screen alive as well.
		mViewPager.setOffscreenPageLimit(1);

		progressBar = (SeekBar) findViewById(R.id.audioSeekbar); // Progress
																	// Bar
		songTitleStatus = (TextView) findViewById(R.id.duration); // Songs
																	// description
		pauseButton = (ImageButton) findViewById(R.id.pause);
		playButton = (ImageButton) findViewById(R.id.play);
		songTitleField = (TextView) findViewById(R.id.audiotitle); // Song Title

		// Change Seek bar from events
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// updatePlayerUI also moves the bar with setProgress, which fires this callback.
				// The fromUser check keeps those programmatic updates from being sent back to the
				// service as seeks.
				if (fromUser) {
					Log.e(TAG, "User Interect : " + progress);
					// The value sent is on the 0–100 scale that playAudio sets with setMax(100).
					sendBroadcastSeekTo(progress);
					progressBar.setProgress(progress);
				}
			}
		});

		// Define On page Change Event for Swiping
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between different sections, select the
						// corresponding tab.
						actionBar.setSelectedNavigationItem(position);
						Log.e(TAG, "Marked Position:" + position);
					}
				});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			actionBar.addTab(actionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}

		// Initialize Drawer Menu
		drawerListViewItems = getResources().getStringArray(R.array.items);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerListView = (ListView) findViewById(R.id.left_drawer);

		// Set the adapter for the list view
		drawerListView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_listview_item, drawerListViewItems));
		// Set the list's click listener
		drawerListView.setOnItemClickListener(new DrawerItemClickListener());

		// Both drawer callbacks set the same title, so opening or closing the drawer never leaves
		// another title behind.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(
						getString(R.string.title_activity_video_main));
			}

			/** Called when a drawer has settled in a completely open state */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(
						getString(R.string.title_activity_video_main));
			}
		};

		// Register to GCM
		if (dbHandler.isNetworkAvailable()
				&& config.getLocal("GCMProjectId") != null) {
			getGCMRegId();
		}

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Go to default tab
		switchTab(0);

		// Obtain the shared Tracker instance.
		MyApplication application = (MyApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Index Page");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Register Activity Broadcast receiver
		if (activityReceiver != null) {
			IntentFilter intentFilter = new IntentFilter(ACTION_STRING_ACTIVITY);
			registerReceiver(activityReceiver, intentFilter);
		}

		// Start Player Service
		Intent ServiceIntent = new Intent(this, AudioPlayerService.class);
		startService(ServiceIntent);

		// show App notification
		showNewApp();

		// Initialize AdMob
		initAds();

		// If start with notification
		if (itent.getExtras() != null) {
			itemId = itent.getStringExtra("itemID").toString();
			categoryId = itent.getStringExtra("category").toString();
			playIndex(Integer.valueOf(itemId), Integer.valueOf(categoryId),
					false);
		} else
			hidePlayer();
		
		// Check for Call Pause OR Resume Player
				TelephonyManager mgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
				if(mgr != null) {
				    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				}

	}

	/**
	 * Playback is paused and the notification removed before the service stops. The receiver is
	 * unregistered here, and onDestroy unregisters it when this did not run.
	 */
	private void exitApp() {
		sendBroadcastPause();
		removeNotification();
		unregisterReceiver(activityReceiver);
		activityReceiver = null;
		Intent ServiceIntent = new Intent(this, AudioPlayerService.class);
		stopService(ServiceIntent);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered here only if exitApp has not already done so and set the
		// field to null.
		removeNotification();
		// Check for Call Pause OR Resume Player
		TelephonyManager mgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (activityReceiver != null)
			unregisterReceiver(activityReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * String form of playerIndex, passed to DownloadTask together with the stream URL.
	 */
	public String playingId() {
		return String.valueOf(playerIndex);
	}

	// PlayButton
	public void onClickPlayButton(View v) {
		Log.e(TAG, "PLay");
		if(canPlayAudio)
		{
		pauseButton.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);
		sendBroadcastResume();
		isPlayingFlag = true;
		}
	}

	/**
	 * Clearing isPlayingFlag means the end of a call will not restart playback the user paused.
	 */
	public void onClickPause(View v) {
		pauseButton.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		Log.e(TAG, "Pause");
		sendBroadcastPause();
		isPlayingFlag = false;
	}

	/**
	 * Reads at most one notifications row with showed=0 and uses its columns by position: 0 is
	 * _id, 1 is title, 3 is description, 4 is the package name. showFullscreen stays false while
	 * the dialog is open. Only OK sets showed=1 and restores showFullscreen. If the dialog is
	 * cancelled instead, the row stays unshown and showFullscreen stays false.
	 */
	private void showNewApp() {
		Cursor c = dbHandler
				.query("select * from notifications where showed=0 limit 1");
		Log.e(TAG, "Unread notifications:" + c.getCount());

		if ((c != null) && (c.getCount() >= 1)) {
			c.getColumnCount();
			c.getColumnName(0);
			Log.e(TAG, "title:" + c.getString(1));
			Log.e(TAG, "Desc:" + c.getString(3));
			Log.e(TAG, "Link:" + c.getString(4));
			newAppNotificationId = c.getInt(0);
			String AppName = c.getString(1);
			String AppDetail = c.getString(3);
			AppPackage = c.getString(4);
			showFullscreen = false;
			new AlertDialog.Builder(this)
					.setTitle(AppName)
					.setMessage(AppDetail)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// User clicked OK button
									Log.e(TAG, "got click on OK?");
									showFullscreen = true;
									ContentValues insertmap = new ContentValues();
									insertmap.put("showed", 1);
									dbHandler.update("notifications",
											insertmap, "_id="
													+ newAppNotificationId);
									Uri uri = Uri
											.parse("market://details?id="
													+ AppPackage);
									Intent myAppLinkToMarket = new Intent(
											Intent.ACTION_VIEW, uri);
									// Without an app that handles market links, the exception is
									// swallowed and nothing opens. The row is already marked as
									// shown at this point.
									try {
										startActivity(myAppLinkToMarket);
									} catch (ActivityNotFoundException e) {
										// do nothing
									}
								}
							}).show();
		}
	}

	/**
	 * Asks the media scanner to index the file at this path so it appears in media apps.
	 */
	public void galleryRepopulate(String file) {
		File f = new File(file);
		Uri contentUri = Uri.fromFile(f);
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
		sendBroadcast(mediaScanIntent);

	}

	/**
	 * Swich between tabs
	 */
	public void switchTab(int tab) {
		actionBar.setSelectedNavigationItem(tab);
	}

	/**
	 * Check whether a server sync is already running
	 * 
	 * @returns Boolean Signal
	 */
	public boolean getDownLoadProgress() {

		if (downloadProgress) {
			Log.e(TAG, "Already Running");
		} else
			Log.e(TAG, "Can Start Feed");

		return downloadProgress;

	}

	/**
	 * Set SyncServer Service Status
	 * 
	 * @param val
	 */
	public void setDownLoadProgress(boolean val) {
		Log.e(TAG, "Feed Signal Update");
		downloadProgress = val;

	}

	

	/**
	 * Moves the pager to the chosen tab and takes that tab's fragment from getItem. On the
	 * all-videos page (mode 2), the list is reloaded when its category differs from queryCategory
	 * or it has no records. Example: changeTab(1, "3") sets queryCategory to 3; the page holds
	 * category 0, so it switches to 3, reloads from the database, and queryCategory returns to 0.
	 * A server sync starts unless one is already flagged as running.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(Gravity.LEFT);

		Log.e(TAG, queryCategory + "onTabSelected:" + tab.getPosition());
		mViewPager.setCurrentItem(tab.getPosition());
		CurrentFragment = mSectionsPagerAdapter.getItem(tab
				.getPosition());

		if (CurrentFragment instanceof FragmentVideos) {

			Log.e(TAG,
					queryCategory + "On Tab Select : ("
							+ ((FragmentVideos) CurrentFragment).getMode()
							+ ") "
							+ ((FragmentVideos) CurrentFragment).getCategory());
			// A record count of 0 forces a reload even when the category already matches.
			int c = ((FragmentVideos) CurrentFragment).getRecordsCount();
			if (((FragmentVideos) CurrentFragment).getMode() == 2
					&& (((FragmentVideos) CurrentFragment).getCategory() != queryCategory || c == 0)) {
				Log.e(TAG,
						"-"
								+ ((FragmentVideos) CurrentFragment)
										.getCategory()
								+ "- All Videos Fragment Called with cat:"
								+ queryCategory);

				((FragmentVideos) CurrentFragment).updateCategory(queryCategory);
				((FragmentVideos) CurrentFragment).getListingfromDB();
				((FragmentVideos) CurrentFragment).refreshListView();
				// queryCategory is consumed once. Resetting it means a later plain tab switch shows
				// every category again instead of the last filter.
				queryCategory = 0; // reset it back to default 0
			}

			if (((FragmentVideos) CurrentFragment).getMode() == 1) {

				Log.e(TAG, "Latest Videos Fragment Called");

			}

			// Only the downloadProgress flag gates this call; refreshFragment clears the flag when
			// the listing is reloaded.
			if (!getDownLoadProgress()) {
				Log.e(TAG, "Called Sync Server");
				((FragmentVideos) CurrentFragment).syncServer();
			}

		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

	}

	/**
	 * Tapping the all-videos tab again while it is filtered (category above 0) drops the filter
	 * back to 0 and refreshes the list without reloading from the database. A mode 1 page is only
	 * refreshed.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

		Log.e(TAG, "onTabReselected");

		CurrentFragment = mSectionsPagerAdapter.getItem(tab
				.getPosition());

		if (CurrentFragment instanceof FragmentVideos) {

			if (((FragmentVideos) CurrentFragment).getMode() == 2
					&& ((FragmentVideos) CurrentFragment).getCategory() > 0) {
				Log.e(TAG,
						"-"
								+ ((FragmentVideos) CurrentFragment)
										.getCategory()
								+ "- All Videos Fragment Called with cat:"
								+ queryCategory);

				((FragmentVideos) CurrentFragment).updateCategory(0);

				((FragmentVideos) CurrentFragment).refreshListView();
			}

			if (((FragmentVideos) CurrentFragment).getMode() == 1) {

				((FragmentVideos) CurrentFragment).refreshListView();

			}
		}
	}

	/**
	 * Reloads and redraws the current FragmentVideos, then clears the sync flag. When
	 * CurrentFragment is null or another type, the flag stays as it is.
	 */
	public void refreshFragment() {
		Log.e(TAG, "Called refreshFragment");
		if (CurrentFragment != null) {
			if (CurrentFragment instanceof FragmentVideos) {
				Log.e(TAG, "Fragment of :"
						+ ((FragmentVideos) CurrentFragment).getMode());
				((FragmentVideos) CurrentFragment).getListingfromDB();
				((FragmentVideos) CurrentFragment).refreshListView();

				// Update Download progress bar signal
				setDownLoadProgress(false);

			}
			Log.e(TAG, "Called till end refreshFragment");
		}
	}

	/**
	 * Query must be an integer string; Integer.valueOf throws NumberFormatException otherwise.
	 * Example: changeTab(1, "4") stores 4 and selects the all-videos tab, which then filters to
	 * category 4.
	 */
	public void changeTab(int i, String Query) {
		queryCategory = Integer.valueOf(Query);
		switchTab(i);
	}

	/**
	 * queryCategory as a string. It reads "0" once onTabSelected has consumed the filter.
	 */
	public String GetQuery() {
		return queryCategory + "";
	}

	/**
	 * Define list view item click listener
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		/**
		 * Drawer positions: 0 and 1 select tabs, 2 opens this app's store page, 3 logs a click and
		 * shares a store link, 4 opens the more-apps screen when online, 5 downloads the current
		 * track, and 7 opens settings. Position 6 and any others fall through and do nothing.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Log.e(TAG, position + "" + ((TextView) view.findViewById(R.id.menu_title)).getText());

			switch (position) {
			case 0:
				switchTab(0);
				mDrawerLayout.closeDrawers();
				break;
			case 1:
				switchTab(1);
				mDrawerLayout.closeDrawers();
				break;

			case 2:
				Uri uri = Uri.parse("market://details?id="
						+ getApplication().getPackageName());
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					// fail
				}

				break;

			case 3:
				// Records the share click through dbHandler.gotClick, using the package name and
				// "5", before the share sheet opens.
				dbHandler.gotClick(getApplication().getPackageName() + "", "5");
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Download my recommended app of "
										+ getString(R.string.app_name)
										+ " at http://play.google.com/store/apps/details?id="
										+ getApplication().getPackageName());
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
				break;

			case 4:
				if (dbHandler.isNetworkAvailable()) {
					Intent moreIntent = new Intent(getApplicationContext(),
							appsternetworkActivity.class);
					startActivity(moreIntent);
				} else
					Toast.makeText(getApplicationContext(),
							"Sorry, Internet is required.", Toast.LENGTH_SHORT)
							.show();
				break;

			// Downloads the story loaded in the player.
			case 5:
				// Passes the stream URL stored by the last playAudio and the playing row id as a
				// string.
				new DownloadTask(VideoMainActivity.this).execute(url, playingId());
				break;

			case 7:
				Intent settingIntent = new Intent(getApplicationContext(),
						SettingsActivity.class);
				startActivity(settingIntent);
				break;

			}

		}

	}

	/**
	 * Back on any tab but the first returns to tab 0. On the first tab it shows a confirmation
	 * dialog: Yes stops the service and finishes, the neutral button opens the store page, and No
	 * just closes the dialog. The key event is consumed in both cases.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (actionBar.getSelectedNavigationIndex() > 0) {
				switchTab(0);
			} else {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.app_name)
						.setMessage(R.string.really_quit)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// exitApp runs before finish so that the pause broadcast,
										// the notification removal and the receiver unregister
										// happen while the activity is still active.
										exitApp();
										VideoMainActivity.this.finish();
										// Clean the AQuery cache: when it goes
										// over the trigger size, remove the
										// least recently used files until it
										// is below the target size.
										if (isTaskRoot()
												&& Config.CLEAR_CACHE) {
											// With these values, a cache that grows past 3,000,000
											// bytes is trimmed back to 2,000,000 bytes. This runs
											// only when CLEAR_CACHE is set and this activity is
											// the root of its task.
											long triggerSize = 3000000; // starts cleaning above 3MB
											long targetSize = 2000000; // cleans down to 2MB
											AQUtility
													.cleanCacheAsync(
															getApplicationContext(),
															triggerSize,
															targetSize);
										}
									}
								})
						.setNeutralButton("Rate Us!",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										Uri uri = Uri
												.parse("market://details?id="
														+ getApplication()
																.getPackageName());
										Intent myAppLinkToMarket = new Intent(
												Intent.ACTION_VIEW, uri);
										try {
											startActivity(myAppLinkToMarket);
										} catch (ActivityNotFoundException e) {
											// fail do nothing
										}

									}
								}).setNegativeButton(R.string.no, null).show();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Pager adapter with two pages. Position 0 is a category page built on demand, and position 1
	 * is the all-videos fragment passed in through addData.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		Fragment AllVideos;
		Fragment OfflineVideos;
		Fragment FavVideos;
		Fragment LatestVideos;
		Activity _parent;

		public SectionsPagerAdapter(Activity _this, FragmentManager fm) {
			super(fm);
			_parent = _this;

		}

		public void addLatestVideosData(FragmentVideos fragmentVideos) {
			LatestVideos = fragmentVideos;

		}

		public void addData(FragmentVideos fragmentVideos) {
			AllVideos = fragmentVideos;

		}

		@Override
		public Fragment getItem(int position) {
			f = new Fragment();
			switch (position + 1) {
			case 1:
				f = FragmentVideosCategory.newInstance(_parent, position + 1);
				break;
			case 2:
				f = AllVideos;
				break;
			}
			return f;
		}

		@Override
		public int getCount() {
			// This fixed count sets both the number of pages and the number of tabs onCreate adds.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_categories).toUpperCase(l);
			case 1:
				return getString(R.string.title_allvideos).toUpperCase(l);

			}
			return null;

		}
	}

	/**
	 * Does nothing unless an interstitial unit id is configured. Each call creates a new
	 * interstitial, and onAdLoaded shows it as soon as it loads. playAudio calls this for each
	 * track while showFullscreen is true.
	 */
	public void showInteristial() {
		if (config.getLocal("admobFullscreen") != null) {
			// Create the interstitial.
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(config.getLocal("admobFullscreen")
					.toString());

			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.d(TAG, "onAdLoaded");
					displayInterstitial();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					String message = String.format("onAdFailedToLoad (%s)",
							getErrorReason(errorCode));
					Log.d(TAG, message);
				}
			});

			// Create ad request.
			AdRequest adRequestInt = new AdRequest.Builder().build();

			// Begin loading your interstitial.
			if (interstitial.getAdUnitId() != null)
				interstitial.loadAd(adRequestInt);

		}
	}

	/**
	 * Maps the four AdRequest error codes to short labels for the log. Any other code gives an
	 * empty string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

	/**
	 * Reached from onAdLoaded, so interstitial is already set. If the ad is not ready, nothing is
	 * shown.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			Log.e(TAG, "Show Ad");

		} else {
			Log.e(TAG, "Show Not ready");
		}
	}

	/**
	 * Adds a smart banner to the ad footer only when a footer unit id is configured.
	 */
	private void initAds() {
		if (config.getLocal("admobFooter") != null) {

			// Put the ads within footer layout
			LinearLayout ll = (LinearLayout) findViewById(R.id.ad);

			// Create a Ad view.
			adView = new AdView(this);
			adView.setAdUnitId(config.getLocal("admobFooter").toString());
			adView.setAdSize(AdSize.SMART_BANNER);

			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Begin loading the banner.
			if (adView.getAdSize() != null || adView.getAdUnitId() != null)
				adView.loadAd(adRequest);
			ll.addView(adView);
		}
	}

	/**
	 * Registers with GoogleCloudMessaging off the main thread, then sends the result to the
	 * registration endpoint through AQuery. The URL path carries the device's ANDROID_ID, the
	 * country code and the message. On IOException the message is the error text, and it takes the
	 * registration id's place in the path.
	 */
	public void getGCMRegId() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";

				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(getApplicationContext());
					}
					regid = gcm.register(config.getLocal("GCMProjectId"));
					msg = regid;
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			protected void onPostExecute(String msg) {
				String device_id = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
				String url = "http://api.media-service.example/1.2/registerGCM/YOUR_APP_ID/"
						+ device_id + "/"
						+ getUserCountry(aq.getContext()) + "/" + msg + "/";
				Log.e(TAG, "GCM: registering device");
				aq.ajax(url, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						Log.e(TAG, "GCM -" + json);
					}
				});

			}
		}.execute(null, null, null);

	}

	/**
	 * Prefers the SIM country code when it has two letters. Otherwise it uses the network country
	 * code, but only on phones that are not CDMA. Codes are lowercased, so "US" becomes "us". In
	 * every other case, including any exception, it returns null, which appears as "null" when
	 * concatenated into a URL.
	 */
	public static String getUserCountry(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toLowerCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 
	 * Play the next track of the current category.
	 * 
	 */

	public void nextTrack() {
		String q = "select * from records where _id=" + playerIndex;
		Cursor c = dbHandler.query(q);

		int cat = c.getInt(c.getColumnIndex("category"));
		int seq = c.getInt(c.getColumnIndex("seq"));

		Log.e(TAG, "Cat:" + cat + " & Seq:" + seq);

		// A missing or zero seq is raised to Integer.MAX_VALUE, so the following query matches
		// every row in the category. Example: for seq 0, the row with the highest seq plays next.
		if (seq < 1)
			seq = Integer.MAX_VALUE;

		// Ordered by seq descending, so the first row is the next lower sequence number. For
		// example, after seq 7 come 6, then 5. After the lowest seq nothing more plays.
		q = "select * from records where category=" + cat + " and seq<" + seq
				+ " order by seq desc";

		Cursor c2 = dbHandler.query(q);

		if (c2.getCount() > 0)
			playIndex(c2.getInt(c.getColumnIndex("_id")), cat, true);
		c.close();
		c2.close();

	}

	/**
	 * Chooses the row to play. With cat below 1: _pos above 0 selects by id, otherwise the newest
	 * is_new row by serverId. With cat 1 or more: _pos above 0 selects by id, otherwise the
	 * highest seq in that category. Example: playIndex(0, 3, false) plays category 3's highest-seq
	 * row without autoplay. playerIndex is set before the URL fetch finishes.
	 */
	public void playIndex(int _pos, int cat, Boolean autoPlay) {
		String q = "select * from records";

		if (cat < 1) {
			if (_pos > 0)
				q += " where _id=" + _pos;
			else
				q += " where is_new='1' order by serverId DESC LIMIT 1";
		} else if (_pos > 0)
			q += " where _id=" + _pos;
		else
			q += " where category=" + cat + " ORDER BY seq desc LIMIT 1";

		Log.e(TAG, "Query:" + q);
		Cursor c = dbHandler.query(q);

		playerIndex = c.getInt(c.getColumnIndex("_id"));

		getMediaFireUrl(c.getString(c.getColumnIndex("audioId")),
				c.getString(c.getColumnIndex("title")), autoPlay);
		c.close();

		// Highlight the Current Object
		if (CurrentFragment instanceof FragmentVideos) {
			((FragmentVideos) CurrentFragment).selectListView();
		}

	}

	/**
	 * Common prefix for the service action, the activity action and every command value. Commands
	 * are this prefix followed by a word such as play, pause, resume, seekto, status, complete or
	 * update.
	 */
	private static final String ACTION_PREFIX = "f6be8ffbfc72b4561f662d27b9fb7dca";
	private static final String ACTION_STRING_SERVICE_PLAY = ACTION_PREFIX + "play";
	private static final String ACTION_STRING_ACTIVITY = ACTION_PREFIX + "ToActivity";

	/**
	 * Builds the API URL from the row's audioId and fetches it asynchronously. The response body
	 * is used directly as the stream URL for playAudio. A null body shows a "Try Again!" toast and
	 * leaves the player state unchanged.
	 */
	public void getMediaFireUrl(String mp3Url, final String songTitle,
			boolean autoPlay) {
		String url = "http://api.media-service.example/1.2/audio/YOUR_APP_ID/" + mp3Url
				+ "/";

		Log.e(TAG, url);
		// Calling AjaxSync
		aq.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String html, AjaxStatus status) {
				super.callback(url, html, status);
				Log.e(TAG, "Response is =>" + html);
				if (html != null)
					playAudio(html, songTitle, autoPlay);
				else
					Toast.makeText(getApplicationContext(), "Try Again!",
							Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Posts an ongoing notification under id 4, the same id removeNotification cancels, so each
	 * new track replaces the previous notification. Its tap intent reopens this activity with no
	 * extras.
	 */
	private void addNotification(String songTitle) {
		// create the notification
		NotificationCompat.Builder m_notificationBuilder = new NotificationCompat.Builder(
				this)
				.setOngoing(true)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name) + "")
				.setContentText("Playing " + songTitle);

		// create the pending intent and add to the notification
		Intent notificationIntent = new Intent(this,
				com.calteza.quranicstoriesinurdu.VideoMainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		m_notificationBuilder.setContentIntent(pendingIntent);
		// get the notification manager
		NotificationManager m_notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// build the notification and issue it with notification manager.
		m_notificationManager.notify(4, m_notificationBuilder.build());
	}

	/**
	 * Cancels id 4, the id addNotification posts under.
	 */
	private void removeNotification() {
		Log.e("onExit", "Remove");
		NotificationManager m_notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		m_notificationManager.cancel(4);
	}

	/**
	 * Raises the listing's bottom margin to 120dp so the pager clears the visible player bar. At
	 * density 2.0 that is 240px.
	 */
	private void showPlayer() {

		LinearLayout Player = (LinearLayout) findViewById(R.id.player);
		// Resize the Listing
		LinearLayout ListingLayout = (LinearLayout) findViewById(R.id.pagerContainer);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ListingLayout
				.getLayoutParams();
		params.setMargins(0, 0, 0, dpToPx(120));
		ListingLayout.setLayoutParams(params);
		Player.setVisibility(View.VISIBLE);

	}

	/**
	 * Reduces the margin to 50dp and makes the player bar INVISIBLE, which hides it but keeps its
	 * layout space.
	 */
	private void hidePlayer() {
		LinearLayout Player = (LinearLayout) findViewById(R.id.player);
		// Resize the Listing
		LinearLayout ListingLayout = (LinearLayout) findViewById(R.id.pagerContainer);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ListingLayout
				.getLayoutParams();
		params.setMargins(0, 0, 0, dpToPx(50));
		ListingLayout.setLayoutParams(params);
		Player.setVisibility(View.INVISIBLE);
	}

	/**
	 * Both conversions use the system display density and truncate toward zero. Example: 50dp at
	 * density 1.33 gives 66.5, stored as 66px.
	 */
	public static int pxToDp(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Shows the player, optionally loads an interstitial, posts the notification and resets the
	 * controls before sending the play command. The play button stays visible until a status
	 * broadcast reports playback, and the seek bar restarts at 0 of 100. autoPlay travels to the
	 * service as the string "true" or "false".
	 */
	private void playAudio(String _url, String _songTitle, Boolean autoPlay) {
		showPlayer();
		if (showFullscreen)
			showInteristial();
		addNotification(_songTitle);
		enableClicks = false;
		url = _url;
		songTitle = _songTitle;
		isPlayingFlag = true;
		pauseButton.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		// Update Audio status
		songTitleField.setText(songTitle);
		songTitleStatus.setText("Buffering..");
		progressBar.setMax(100);
		progressBar.setSecondaryProgress(0);
		progressBar.setProgress(0);
		sendBroadcast(url, songTitle, autoPlay);

	}

	/**
	 * Function to update seekbar
	 * */
	private void updatePlayerUI() {

		progressBar.setProgress(utility.getProgressPercentage(currentPos,
				totalDuration));
		progressBar.setSecondaryProgress(seconderyProgress);
		songTitleStatus.setText(audioStatus);

		if (isplaying > 0) {
			pauseButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
		}
		if (!enableClicks) {
			enableClicks = true;
		}

	}

	protected void feedSongsFromdbHelper() {

	}

	/**
	 * Handles messages from the service, dispatching on the "cammand" extra. String.matches treats
	 * the expected value as a regular expression and must match the whole string. A status message
	 * copies secPercentage, totalDuration, currentPos, isplaying and duration into fields before
	 * redrawing. A complete message advances to the next track.
	 */
	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().toString().matches(ACTION_STRING_ACTIVITY)) {
				Bundle _data = intent.getExtras();
				if (_data.get("cammand").toString()
						.matches(ACTION_PREFIX + "status")) {
					seconderyProgress = (Integer) _data.get("secPercentage");
					totalDuration = (Long) _data.get("totalDuration");
					currentPos = (Long) _data.get("currentPos");
					isplaying = (Integer) _data.get("isplaying");
					audioStatus = (String) _data.get("duration");

					updatePlayerUI();

				} else if (_data.get("cammand").toString()
						.matches(ACTION_PREFIX + "complete")) {
					Log.e(TAG, "Track Complete move to next item");
					nextTrack();
				}
				// Update Listing from Update Progress
				else if (_data.get("cammand").toString()
						.matches(ACTION_PREFIX + "update")) {
					Log.e(TAG, "update by splash activity");
					feedSongsFromdbHelper();
				}

			}
		}
	};

	/**
	 * Sends the play command with title, URL and autoplay. setPackage limits delivery to receivers
	 * inside this app.
	 */
	private void sendBroadcast(String _url, String _title, Boolean autoPlay) {
		Log.e(TAG, "Send broadcast to service");
		Intent new_intent = new Intent();
		new_intent.setAction(ACTION_STRING_SERVICE_PLAY);
		new_intent.putExtra("cammand", ACTION_STRING_SERVICE_PLAY);
		new_intent.putExtra("title", _title);
		new_intent.putExtra("status", "Playing");
		new_intent.putExtra("duration", "0");
		new_intent.putExtra("url", _url);
		new_intent.putExtra("autoplay", String.valueOf(autoPlay));
		new_intent.setPackage(getPackageName());
		sendBroadcast(new_intent);
	}

	/**
	 * Carries only the pause command. It is used by the pause button, by exitApp and when a call
	 * starts.
	 */
	private void sendBroadcastPause() {
		Log.e(TAG, "Send broadcast to service");
		Intent new_intent = new Intent();
		new_intent.setAction(ACTION_STRING_SERVICE_PLAY);
		new_intent.putExtra("cammand", ACTION_PREFIX + "pause");
		new_intent.setPackage(getPackageName());
		sendBroadcast(new_intent);
	};

	private void sendBroadcastResume() {
		Log.e(TAG, "Send broadcast to service");
		Intent new_intent = new Intent();
		new_intent.setAction(ACTION_STRING_SERVICE_PLAY);
		new_intent.putExtra("cammand", ACTION_PREFIX + "resume");
		new_intent.setPackage(getPackageName());
		sendBroadcast(new_intent);
	};

	/**
	 * The pos extra is the seek bar value on its 0–100 scale.
	 */
	private void sendBroadcastSeekTo(int val) {
		Log.e(TAG, "Send broadcast to service for seek");
		Intent new_intent = new Intent();
		new_intent.setAction(ACTION_STRING_SERVICE_PLAY);
		new_intent.putExtra("cammand", ACTION_PREFIX + "seekto");
		new_intent.putExtra("pos", val);
		new_intent.setPackage(getPackageName());
		sendBroadcast(new_intent);
	};
	
	// Listener for Phone Calling and Pause the Player
			
	
		PhoneStateListener phoneStateListener = new PhoneStateListener() {
		    // Registered in onCreate for call-state changes. Ringing and off-hook are treated the
		    // same way.
		    @Override
		    public void onCallStateChanged(int state, String incomingNumber) {
		       
		    	// Ringing and off-hook both pause playback and clear canPlayAudio, so the play
		    	// button does nothing during a call. Going idle resumes playback only if
		    	// isPlayingFlag shows the user had not paused it.
		    	if(state==TelephonyManager.CALL_STATE_RINGING) {
		            // Phone is being rang.
		    		Log.e(TAG, "Call Ringing");
		    		canPlayAudio=false;
		    		sendBroadcastPause();
		    	}
		    	else if(state==TelephonyManager.CALL_STATE_IDLE) {
		            // System returned to normal
		    		Log.e(TAG, "Call Idle");
		    		canPlayAudio=true;
		    		if(isPlayingFlag)
		    		sendBroadcastResume();
		    	}
		    	else if(state==TelephonyManager.CALL_STATE_OFFHOOK) {
		            Log.e(TAG, "Call OffHook");
		        	canPlayAudio=false;
		        	sendBroadcastPause();
		    	}
		       
		        super.onCallStateChanged(state, incomingNumber);
		    }
		};
}
