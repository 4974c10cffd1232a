/*
 * Opens a music player and then closes itself straight away. It first tries any activity in the
 * music-app category, then the media store's music-player action. If neither resolves, it searches
 * packages with receivers for media-button broadcasts. It starts the first such package that is a
 * system app, whose lowercased name contains neither "fmradio" nor "assistant", and that has a
 * launch intent. Each failed step prints its stack trace, and if no candidate passes, nothing is
 * started.
 */
package com.evvivex.elnevex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.List;

public class MusicActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		launchMusicPlayer();
		// Runs whether or not a player was started, so this activity never stays on screen.
		finish();
	}
	
	private void launchMusicPlayer() {
	    int i = 0;

		try {

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_APP_MUSIC);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Throws ActivityNotFoundException when no activity matches, which moves control to
			// the next fallback.
			startActivity(intent);
		} catch (ActivityNotFoundException e1) {
			e1.printStackTrace();
			try {
				Intent intent = new Intent();
				intent.setAction(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
			} catch (ActivityNotFoundException e2) {
				e2.printStackTrace();

				// Fall back to a preinstalled app that receives media button events.
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				PackageManager pm = getPackageManager();
				// Every package holding a media-button receiver is a candidate, in the order the
				// package manager returns them.
				List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, 0);

				if (list.size() > 0) {
					String packageName = null;
					int count = list.size();
					// i starts at the 0 it was declared with above.
					for (; i < count; i++) {
						packageName = list.get(i).activityInfo.packageName;
						try {
						  String name = packageName.toLowerCase();
							// A package that cannot be looked up throws NameNotFoundException; its
							// catch below just logs it, and the loop goes on to the next
							// candidate.
							ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
							if (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
									&& (!name.contains("fmradio"))
									&& (!name.contains("assistant"))) {
							  Intent startIntent = pm.getLaunchIntentForPackage(packageName);
								// A receiver's package without a launcher activity is passed over.
								if (startIntent == null) continue;
								startActivity(startIntent);
								// Stops at the first package that is started, so later candidates
								// are never tried.
								return;
							}
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private void handleIntent(Intent intent) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
}
