/*
 * Preference screen loaded from pref_general that shows the resolved storage folder path and a
 * label for the chosen video quality as summaries. onCreate registers the activity as a listener
 * on the default shared preferences, and updateUI runs once then and again after any key changes.
 */
package com.calteza.quranicstoriesinurdu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private String TAG;
	ListPreference videoQuality;
	EditTextPreference sdCard;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
                addPreferencesFromResource(R.xml.pref_general);
		videoQuality = (ListPreference) findPreference("video_quality");
		sdCard = (EditTextPreference) findPreference("video_folder");
		// The preference screen saves edits to these default preferences, so each edit calls back
		// into onSharedPreferenceChanged.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		updateUI();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		Log.e(TAG, "Shared Pref Changed : (" + key + " - " + sharedPreferences.getString(key, "NULLKA"));
		updateUI();
	}

	private void updateUI()
	{
		// For example, a video_folder of "Stories" shows as the external storage path followed by
		// "/Stories"; the app name is used when the key is unset.
		sdCard.setSummary(Environment.getExternalStorageDirectory() + "/" + PreferenceManager.getDefaultSharedPreferences(this).getString("video_folder", getString(R.string.app_name)));

		String summery = "Recommended";
		// The quality value is stored as a string and parsed here, with "36" as the default. 18
		// and 22 get their own labels, while 36 or any other number keeps "Recommended".
		switch (Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("video_quality", "36")))
		{

			case 18:
				summery = "Medium Quality 360p";
				break;
			case 22:
				summery = "HD Quality 720p (if available)";
				break;
			case 36:
				summery = "Recommended";
				break;

		}
		videoQuality.setSummary(summery);
	}

}
