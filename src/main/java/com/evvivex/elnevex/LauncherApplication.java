package com.evvivex.elnevex;

import android.app.Application;

public class LauncherApplication extends Application {

	private static LauncherApplication instance;

	public static LauncherApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
