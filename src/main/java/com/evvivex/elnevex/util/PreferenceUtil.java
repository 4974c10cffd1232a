/*
 * Static helpers over one private preferences file, named by ConfigKeys.configName. Reads return
 * the caller's default when the key is absent, and every setter uses commit, which writes
 * synchronously, so the value is on disk when the call returns.
 */
package com.evvivex.elnevex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the settings kept in the "config" preferences file.
 */
public class PreferenceUtil {

	/**
	 * The preferences are looked up on each call rather than cached, so no Context is kept after a
	 * call.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(ConfigKeys.configName, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
