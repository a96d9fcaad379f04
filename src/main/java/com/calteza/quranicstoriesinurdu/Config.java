package com.calteza.quranicstoriesinurdu;

import android.content.Context;

/**
 * The app's settings: string resources of res/values/config.xml, read by name.
 */
public class Config {
	// Lets the quit dialog clean the AQuery cache.
	public static final boolean CLEAR_CACHE = true;
	private Context _context;

	public Config(Context context) {
		_context = context;
	}

	/**
	 * Returns the setting of that name, or null when the app sets none.
	 */
	public String getLocal(String key) {
		// getIdentifier returns 0 when no string resource has that name, which is turned into null
		// here.
		int id = _context.getResources().getIdentifier(key, "string", _context.getPackageName());
		return id == 0 ? null : _context.getString(id);
	}
}
