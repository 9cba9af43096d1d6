/*
 * Wraps one private SharedPreferences file. Every instance reads and writes the same file, with
 * String and boolean overloads sharing one key space.
 */
package com.obbetia.engineer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置的存取（SharedPreferences）
 */
public class PreferencesUtil {

	private static final String PREFS_NAME = "engineer_settings";

	private SharedPreferences prefs;

	public PreferencesUtil(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getSettingParam(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public boolean getSettingParam(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void setSettingParam(String key, String value) {
		// apply() updates memory at once and writes to disk in the background, so a get right
		// after the set already sees the value.
		prefs.edit().putString(key, value).apply();
	}

	public void setSettingParam(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}
}
