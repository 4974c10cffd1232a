/*
 * Stores launcher settings in Android SharedPreferences and caches the integer ones in static
 * fields. Font size, layout direction, voice, read-name and lock-screen values live in the file
 * named PREFERENCES_NAME, while getString and putString use a separate file named LAUNCHER_PACKAGE
 * through getPrefs. A cached value of -1 means not loaded, and the getters fill it from the file
 * when they see -1. Each of the five set methods commits its write and then calls resetCache so
 * the next getter rereads, and these writes, cache fills and resets share the LauncherPrefs class
 * lock.
 */
package com.evvivex.elnevex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.android.launcher5.elnevex.R;

public class LauncherPrefs
{

	private static SharedPreferences prefs = null;
	private static LauncherPrefs instance = null;

	// preferences
	public static final String LAUNCHER_PACKAGE = "com.android.launcher5.elnevex";
	public static final String PREFERENCES_NAME = LAUNCHER_PACKAGE + "_preferences";
	public static final String KEY_LAYOUT_DIRECTION = "pref_key_layout_direction_settings";
	public static final String KEY_FONT_SIZE = "pref_key_font_size_settings";
	public static final String KEY_VOICE = "pref_key_voice_settings";
	public static final String KEY_READNAME = "pref_key_readname_settings";
	public static final String KEY_LOCKSCREEN = "pref_key_lockscreen_settings";

	// common settings status
	public static final int VALUE_DEFAULT = 0;
	public static final int VALUE_ENABLED = 1;
	public static final int VALUE_DISABLED = 0;
	public static boolean loopScreen = true;
	public static boolean textToSpeech = true;
	public static boolean speechToText = true;
	public static int textSizeLarge = 15;
	public static int textSizeMedium = 13;
	public static int textSizeSmall = 12;
	public static boolean changeLauncher = true;
	public static boolean showExitLauncher = false;
	// default values
	public static int defaultFontSizeIndex = textSizeMedium;
	public static int defaultLayoutDirection = VALUE_DEFAULT;
	public static boolean showGprs = false;
	// cached settings
	private static int cachedFontSize = -1;
	private static int cachedLayoutDirection = -1;
	private static int cachedVoice = -1;
	private static int cachedReadName = -1;
	private static int cachedLockScreen = -1;

	public static LauncherPrefs getInstance()
	{
		if (instance == null)
		{
			instance = new LauncherPrefs();
		}
		return instance;
	}

	/**
	 * The handle is taken from the first context passed here and reused afterwards, whatever
	 * context later calls pass.
	 */
	private static SharedPreferences getPrefs(Context context)
	{
		if (prefs == null)
		{
			prefs = context.getSharedPreferences(LAUNCHER_PACKAGE, Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static void setFontSize(Context context, int fontSize)
	{
		synchronized (LauncherPrefs.class)
		{
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor editor = sharedPrefs.edit();
			editor.putInt(KEY_FONT_SIZE, fontSize);
			// commit writes synchronously before resetCache runs, so a getter called after this
			// returns rereads the new value rather than the old cached one.
			editor.commit();
			resetCache();
		}
	}

	public static int getFontSize(Context context)
	{
		// The unlocked check skips locking once a value is cached; the second check inside the
		// lock stops two threads that both saw -1 from each reading the file.
		if (cachedFontSize == -1)
		{
			synchronized (LauncherPrefs.class)
			{
				if (cachedFontSize == -1)
				{
					SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
					// The default comes from the workspace_text_size integer resource, not from
					// defaultFontSizeIndex, and is used only when no font size has been saved.
					int defaultFontSize = context.getResources().getInteger(R.integer.workspace_text_size);
					cachedFontSize = sharedPrefs.getInt(KEY_FONT_SIZE, defaultFontSize);
				}
			}
		}
		return cachedFontSize;
	}

	public static void setLayoutDirection(Context context, int state)
	{
		synchronized (LauncherPrefs.class)
		{
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor editor = sharedPrefs.edit();
			editor.putInt(KEY_LAYOUT_DIRECTION, state);
			editor.commit();
			resetCache();
		}
	}

	public static int getLayoutDirection(Context context)
	{
		if (cachedLayoutDirection == -1)
		{
			synchronized (LauncherPrefs.class)
			{
				if (cachedLayoutDirection == -1)
				{
					SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
					// With nothing saved this yields defaultLayoutDirection, which is 0.
					cachedLayoutDirection = sharedPrefs.getInt(KEY_LAYOUT_DIRECTION, defaultLayoutDirection);
				}
			}
		}
		return cachedLayoutDirection;
	}

	public static void setLockScreenEnabled(Context context, boolean enabled)
	{
		synchronized (LauncherPrefs.class)
		{
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor editor = sharedPrefs.edit();
			// Booleans are stored as ints: true writes VALUE_ENABLED (1) and false writes
			// VALUE_DISABLED (0).
			editor.putInt(KEY_LOCKSCREEN, enabled ? VALUE_ENABLED : VALUE_DISABLED);
			editor.commit();
			resetCache();
		}
	}

	public static void setVoiceEnabled(Context context, boolean enabled)
	{
		synchronized (LauncherPrefs.class)
		{
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor editor = sharedPrefs.edit();
			editor.putInt(KEY_VOICE, enabled ? VALUE_ENABLED : VALUE_DISABLED);
			editor.commit();
			resetCache();
		}
	}

	public static boolean isVoiceEnabled(Context context)
	{
		// Unlike the other getters, this takes the lock on every call, not only when the cache is
		// empty.
		synchronized (LauncherPrefs.class)
		{
			if (cachedVoice == -1)
			{
				SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
				cachedVoice = sharedPrefs.getInt(KEY_VOICE, VALUE_DISABLED);
			}
			// An unsaved value defaults to VALUE_DISABLED, so voice reads as off until
			// setVoiceEnabled(context, true) stores 1.
			return cachedVoice == VALUE_ENABLED ? true : false;
		}
	}

	public static void setReadNameEnabled(Context context, boolean enabled)
	{
		synchronized (LauncherPrefs.class)
		{
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor editor = sharedPrefs.edit();
			editor.putInt(KEY_READNAME, enabled ? VALUE_ENABLED : VALUE_DISABLED);
			editor.commit();
			resetCache();
		}
	}

	public static boolean isReadNameEnabled(Context context)
	{
		if (cachedReadName == -1)
		{
			synchronized (LauncherPrefs.class)
			{
				if (cachedReadName == -1)
				{
					SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
					cachedReadName = sharedPrefs.getInt(KEY_READNAME, VALUE_DISABLED);
				}

			}
		}
		return cachedReadName == VALUE_ENABLED ? true : false;
	}

	/**
	 * Clears every cached value at once, so any set method forces all getters to reread, not just
	 * the one for the key it changed.
	 */
	public static void resetCache()
	{
		synchronized (LauncherPrefs.class)
		{
			cachedFontSize = -1;
			cachedLayoutDirection = -1;
			cachedVoice = -1;
			cachedReadName = -1;
			cachedLockScreen = -1;
		}
	}

	public static String getString(Context context, String key)
	{
		String ret = null;
		synchronized (LauncherPrefs.class)
		{
			// A missing key yields null.
			ret = getStringOrDefault(context, key, null);
		}
		return ret;
	}

	private static String getStringOrDefault(Context context, String key, String def)
	{
		SharedPreferences sharePrefs = getPrefs(context);
		return sharePrefs.getString(key, def);
	}

	/**
	 * Writes to the LAUNCHER_PACKAGE file, not the settings file, so it leaves the cached values
	 * alone and does not take the class lock.
	 */
	public static void putString(Context context, String key, String value)
	{
		SharedPreferences sharePrefs = getPrefs(context);
		Editor editor = sharePrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
