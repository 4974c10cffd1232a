/*
 * Checks WifiSettingActivity's bottom button against the Wi-Fi state. The start helper sets the
 * state through WifiManager before the activity is built. With Wi-Fi off, the button reads
 * wifi_open, and clicking it opens the Wi-Fi settings screen and finishes the activity. With Wi-Fi
 * on, the button reads wifi_close.
 */
package com.evvivex.elnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Button;

import com.android.launcher5.elnevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingActivityTest {

	private WifiSettingActivity start(boolean wifiOn) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		// The state is set before the activity is built and set up, so the activity sees it from
		// the start.
		wifi.setWifiEnabled(wifiOn);
		return Robolectric.buildActivity(WifiSettingActivity.class).setup().get();
	}

	@Test
	public void wifiOffOffersToOpenAndTheButtonOpensSettings() {
		WifiSettingActivity activity = start(false);
		Button bottom = activity.findViewById(R.id.bottom);
		assertEquals(activity.getString(R.string.wifi_open), bottom.getText().toString());

		bottom.performClick();
		// The click must start the system's Wi-Fi settings action.
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wifiOnOffersToClose() {
		Button bottom = start(true).findViewById(R.id.bottom);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wifi_close),
				bottom.getText().toString());
	}
}
