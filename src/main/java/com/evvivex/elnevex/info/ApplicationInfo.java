/*
 * A launchable app with its label, icon and start intent, which the constructor builds from the
 * component.
 */
package com.evvivex.elnevex.info;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An installed launchable activity, as the app list shows it.
 */
public class ApplicationInfo extends ItemInfo {

	public CharSequence title;
	public Intent intent;
	public Bitmap iconBitmap;

	public ApplicationInfo(ComponentName cn, CharSequence title, Bitmap icon) {
		this.title = title;
		this.iconBitmap = icon;
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(cn);
		// These are the usual launcher flags: the app starts in its own task, and an existing task
		// is brought back to its front state.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	}
}
