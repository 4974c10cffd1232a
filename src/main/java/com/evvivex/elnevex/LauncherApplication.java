package com.evvivex.elnevex;

import android.app.Application;

public class LauncherApplication extends Application {

	private static LauncherApplication instance;

	/** The home activity while it lives; ElneVex sets itself here. */
	public ElneVex launcher;

	private IconCache iconCache;
	private ElneVexModel model;

	public static LauncherApplication getInstance() {
		return instance;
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
}
