/*
 * Shows one of two layouts chosen by the Wi-Fi state when the activity is created. Tapping the
 * view with id bottom opens the system Wi-Fi settings and closes this activity.
 */
package com.evvivex.elnevex;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.android.launcher5.elnevex.R;

public class WifiSettingActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.updateLayout();
		// Must follow updateLayout, because the bottom view only exists once a content view has
		// been set.
		this.bindSettingsClick();
	}

	private void updateLayout() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		int state = wifiManager.getWifiState();
		// Disabled and disabling pick layout_wifi_open; enabling, enabled and unknown pick
		// layout_wifi_close. The state is read only once, in onCreate.
		switch (state) {
		
		case WifiManager.WIFI_STATE_DISABLED:
		case WifiManager.WIFI_STATE_DISABLING:
			setContentView(R.layout.layout_wifi_open);
			break;			
		case WifiManager.WIFI_STATE_ENABLING:
		case WifiManager.WIFI_STATE_ENABLED:
			setContentView(R.layout.layout_wifi_close);
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			setContentView(R.layout.layout_wifi_close);			
			break;
		default:
			break;
		}
	}

	private void bindSettingsClick() {
		findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent openSettingsIntent = new Intent();
				openSettingsIntent.setAction(Settings.ACTION_WIFI_SETTINGS);
				// Needed to open settings from this activity, which is finished on the next line.
				openSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(openSettingsIntent);
				finish();
			}

		});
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
