package com.calteza.quranicstoriesinurdu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. Opens VideoMainActivity, passing on the story a push's Listen action names.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent main = new Intent(this, VideoMainActivity.class);
		// VideoMainActivity plays the story when it gets extras, so only a named story is passed on.
		if (getIntent().getStringExtra("itemID") != null) {
			main.putExtra("itemID", getIntent().getStringExtra("itemID"));
			main.putExtra("category", getIntent().getStringExtra("category"));
		}
		// finish() runs after the start, so pressing back in the main screen does not return to
		// this screen.
		startActivity(main);
		finish();
	}
}
