/*
 * Turns each activity's icon into a bitmap once and hands back that same bitmap on later calls for
 * the component.
 */
package com.evvivex.elnevex;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.evvivex.elnevex.util.Utilities;

import java.util.HashMap;

/**
 * The icons of activities, made once per component.
 */
public class IconCache {

	private final Context context;
	private final HashMap<ComponentName, Bitmap> cache = new HashMap<ComponentName, Bitmap>();

	public IconCache(Context context) {
		this.context = context;
	}

	public synchronized Bitmap getIcon(ComponentName cn) {
		Bitmap icon = cache.get(cn);
		// A component that cannot be found gets the default activity icon, which is then cached
		// under its name like any other.
		if (icon == null) {
			PackageManager pm = context.getPackageManager();
			Drawable d;
			try {
				d = pm.getActivityIcon(cn);
			} catch (PackageManager.NameNotFoundException e) {
				d = pm.getDefaultActivityIcon();
			}
			icon = Utilities.createIconBitmap(d, context);
			cache.put(cn, icon);
		}
		return icon;
	}
}
