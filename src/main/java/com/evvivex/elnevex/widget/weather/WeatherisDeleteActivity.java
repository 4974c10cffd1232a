/*
 * Confirmation dialog for removing one followed city, whose name arrives as the "name" intent
 * extra. Confirm deletes that name from CityDatabase and posts WeatherLoadStatusEvent(true), which
 * makes WeatherMainActivity rebuild its pages from the store. Cancel and the outside area only
 * close the dialog.
 */
package com.evvivex.elnevex.widget.weather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.broadcast.WeatherLoadStatusEvent;
import com.evvivex.elnevex.widget.weather.db.CityDatabase;

import org.greenrobot.eventbus.EventBus;

public class WeatherisDeleteActivity extends Activity implements OnClickListener {

	private Button cancelBtn, comfireBtn;
	private View outside;
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除默认标题栏
		setContentView(R.layout.activity_weather_isdelete);
		// Passed unchanged to deleteCity when the user confirms.
		cityName = getIntent().getStringExtra("name");
		bindViews();
		bindListener();
	}

	private void bindViews() {
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		comfireBtn = (Button) findViewById(R.id.btn_sure);
		outside = findViewById(R.id.v_other);
	}

	private void bindListener() {
		comfireBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		outside.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sure) {
			CityDatabase weatherStore = CityDatabase.getInstance(this);
			// The delete comes before the event, so the reload the event triggers reads a store
			// that no longer holds this city.
			weatherStore.deleteCity(cityName);
			EventBus.getDefault().post(new WeatherLoadStatusEvent(true));
		}
		// Every tap closes the dialog, whether the user confirmed or not.
		finish();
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
