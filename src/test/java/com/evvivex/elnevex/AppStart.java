/*
 * Runs as a JUnit test but works as a launcher. It builds an explicit intent from system
 * properties and starts it under Robolectric. It then keeps taking the next intent the current
 * activity started, resolving implicit ones to this app's activities, until there is none or one
 * leads outside the app. Finally it prints the last activity's view tree, one visible view per
 * line, indented two spaces per level.
 */
package com.evvivex.elnevex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.HostStubs;

/**
 * The README's start command: starts an activity of the app as its users do (StartActivity by
 * default, or -Dactivity=class with -Dextras=key=value,...), follows the screens that it opens
 * within the app, and prints what the last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		HostStubs.register();
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
				System.getProperty("activity", "com.evvivex.elnevex.StartActivity"));
		String extras = System.getProperty("extras", "");
		// Pairs without '=' are skipped, so the empty default adds no extras. Each pair is split
		// at its first '=', so a value may hold more '=', and every value is put as a String.
		for (String pair : extras.split(",")) {
			if (pair.contains("=")) {
				intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		Activity activity = launch(intent);
		Intent next;
		// The loop ends either when the activity started nothing or when resolve returns null for
		// an intent outside the app.
		while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null
				&& (next = resolve(next)) != null) {
			System.out.println("opens " + next.getComponent().getClassName());
			activity = launch(next);
		}
		System.out.println("screen " + activity.getClass().getName());
		print(activity, activity.getWindow().getDecorView(), 0);
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// asSubclass throws if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The app's own activity that the intent opens, or null. */
	private static Intent resolve(Intent intent) {
		// Intents that name a component pass through unchanged; only implicit ones go through the
		// package manager and must resolve to this app's package.
		if (intent.getComponent() == null) {
			android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication()
					.getPackageManager().resolveActivity(intent, 0);
			if (info == null || !info.activityInfo.packageName.equals(
					RuntimeEnvironment.getApplication().getPackageName())) {
				return null;
			}
			intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		}
		return intent;
	}

	private static void print(Activity activity, View view, int depth) {
		// A view that is not visible is left out together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			line.append("  ");
		}
		line.append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				// Ids that are not resources make getResourceEntryName throw, and then the raw
				// number is printed instead.
				line.append(" #").append(activity.getResources().getResourceEntryName(view.getId()));
			} catch (android.content.res.Resources.NotFoundException e) {
				line.append(" #").append(view.getId());
			}
		}
		// Non-empty text is printed in place of the content description; the description is shown
		// only for views without text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		} else if (view.getContentDescription() != null) {
			line.append(" [").append(view.getContentDescription()).append(']');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(activity, group.getChildAt(i), depth + 1);
			}
		}
	}
}
