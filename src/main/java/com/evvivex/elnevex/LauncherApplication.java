package com.evvivex.elnevex;

import android.app.Application;
import android.content.SharedPreferences;

import com.evvivex.elnevex.widget.weather.location.LocationClient;

public class LauncherApplication extends Application {

	private static LauncherApplication instance;
	private LocationClient weatherManager;
	/** Province of each weather city by name; kept in preferences, as city.db has no province. */
	public static final StringCache stringCache = new StringCache();

	/** The home activity while it lives; ElneVex sets itself here. */
	public ElneVex launcher;

	private IconCache iconCache;
	private ElneVexModel model;

	public static LauncherApplication getInstance() {
		return instance;
	}

	/** The one location client that the weather and SOS screens share. */
	public static synchronized LocationClient getWeatherManager() {
		if (instance.weatherManager == null) {
			instance.weatherManager = new LocationClient(instance);
		}
		return instance.weatherManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		iconCache = new IconCache(this);
		model = new ElneVexModel(this, iconCache);
	}

	public ElneVexModel getModel() {
		return model;
	}

	public IconCache getIconCache() {
		return iconCache;
	}

	public static class StringCache {

		private SharedPreferences prefs() {
			return instance.getSharedPreferences("string_cache", MODE_PRIVATE);
		}

		public void put(String key, String value) {
			prefs().edit().putString(key, value).commit();
		}

		public String get(String key) {
			return prefs().getString(key, null);
		}
	}
}
