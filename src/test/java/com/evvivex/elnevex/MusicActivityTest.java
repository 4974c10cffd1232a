/*
 * Checks which player MusicActivity opens. setUp makes a start that nothing resolves throw, and
 * keeps the package manager's shadow. Each test registers fake packages, then builds MusicActivity
 * and reads the intent it started. The cases are: an activity handling the music-player action is
 * preferred; otherwise a system app with a media-button receiver is chosen, skipping
 * org.example.fmradio and any app without a launcher activity.
 */
package com.evvivex.elnevex;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

	private ShadowPackageManager packageManager;

	@Before
	public void setUp() {
		// Starting an activity that nothing handles throws, as on a device.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		packageManager = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/**
	 * Builds a new MusicActivity through setup and returns the first intent it started, or null if
	 * it started none.
	 */
	private Intent startedBy() {
		MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensThePlayerOfTheMusicPlayerAction() {
		ComponentName player = new ComponentName("org.example.player", "org.example.player.Main");
		packageManager.addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
		// Android matches implicit activity starts only against filters that include
		// CATEGORY_DEFAULT, so without it this player would not be found.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packageManager.addIntentFilterForActivity(player, filter);

		Intent started = startedBy();
		assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, started.getAction());
	}

	@Test
	public void elseOpensTheFirstSystemMediaButtonAppThatIsNoRadio() {
		// fmradio is registered first, so picking simply the first media-button app would choose
		// it; the test expects org.example.music instead.
		addMediaButtonApp("org.example.fmradio");
		addMediaButtonApp("org.example.music");

		Intent started = startedBy();
		assertEquals("org.example.music", started.getPackage());
	}

	@Test
	public void aSystemMediaButtonAppWithoutALauncherActivityIsPassedOver() {
		// The headset app comes first but has no MAIN/LAUNCHER activity.
		addMediaButtonApp("org.example.headset", false);
		addMediaButtonApp("org.example.music");

		Intent started = startedBy();
		assertEquals("org.example.music", started.getPackage());
	}

	private void addMediaButtonApp(String packageName) {
		addMediaButtonApp(packageName, true);
	}

	/**
	 * Installs a package flagged FLAG_SYSTEM, optionally adds packageName + ".Main" with a
	 * MAIN/LAUNCHER filter, and registers a media-button receiver for it. Calls are made in the
	 * order the tests want the apps considered.
	 */
	private void addMediaButtonApp(String packageName, boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		packageManager.installPackage(info);
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			packageManager.addActivityIfNotPresent(main);
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			packageManager.addIntentFilterForActivity(main, launcher);
		}

		ResolveInfo receiver = new ResolveInfo();
		receiver.activityInfo = new ActivityInfo();
		receiver.activityInfo.packageName = packageName;
		receiver.activityInfo.name = packageName + ".MediaButtonReceiver";
		// Each call adds another ResolveInfo for ACTION_MEDIA_BUTTON, in call order.
		packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON), receiver);
	}
}
