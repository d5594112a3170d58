/*
 * Keeps one lazily created instance that wraps a private SharedPreferences store, and offers typed
 * put and get pairs keyed by the public string constants. Each put opens an editor, writes one
 * value and calls commit, which writes synchronously, so the value is stored before the call
 * returns. When a key is absent, each getter returns its own default: null for strings, 0 for
 * longs, -1 for ints, and the caller's value for booleans.
 */
package com.bramedor.extrazoom;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {
	private static Preferences instance;
	private static final String SHARED_PREFERENCES_NAME="SHARED_MEGAZOOM";
	public static final String SHARED_ERROR="cam_error";
	public static final String SHARED_CAMERA_COLOR_EFFECT="cam_color_effect";
	public static final String SHARED_CAMERA_SCENE="cam_scene";
	public static final String SHARED_CAMERA_WHITE_BALANCE="cam_white_balance";
	public static final String SHARED_ZOOM_FIX="zoom_fix";
	public static final String SHARED_SHOW_ADD="show_add";
	public static final String SHARED_AD_LAST_TIME="ad_last_time";
	public static final String SHARED_GALLERY_TIME="gallery_time";
	public static final String SHARED_LAST_THB_PATH="thb_path";
	public static final String SHARED_FIRST_TIME_MEGA_ZOOM="mz_first_time";
	public static final String SHARED_RATED="rated";
	
	private SharedPreferences preferences;
	
	private Preferences(Context context){
		preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the first call's Context is used to open the store; later calls return the same object
	 * whatever context they pass.
	 */
	public static Preferences getInstance(Context c) {
		if (instance==null){
			instance = new Preferences(c);
		}
		return instance;
	}
	
	public final void putString(String key, String value){
		SharedPreferences.Editor e = preferences.edit();
		e.putString(key, value);
		e.commit();
	}
	
	public final String getString(String key){
		return preferences.getString(key, null);
	}
	
	public final void putBoolean(String key, boolean value){
		SharedPreferences.Editor e= preferences.edit();
		e.putBoolean(key, value);
		e.commit();
	}
	
	public final boolean getBoolean(String key, boolean def){
		return preferences.getBoolean(key, def);
	}
	
	public final void putLong(String key, long value){
		SharedPreferences.Editor e= preferences.edit();
		e.putLong(key, value);
		e.commit();
	}

	public final long getLong(String key){
		return preferences.getLong(key, 0);
	}
	
	public final void putInt(String key, int value){
		SharedPreferences.Editor e= preferences.edit();
		e.putInt(key, value);
		e.commit();
	}

	/**
	 * A missing key gives -1, which SettingsActivity reads as "no saved spinner position", so a
	 * stored position can never be -1.
	 */
	public final int getInt(String key){
		return preferences.getInt(key, -1);
	}
}
