/*
 * Menu dialog over the weather screen with add, remove and cancel choices, plus an area outside
 * them that can be tapped. The city count arrives as the "CityNum" extra, or 0 if absent. Add
 * opens ProvinceActivity only while the count is below 5, and remove opens RemoveCityActivity.
 * Whatever is tapped, the dialog finishes afterwards, so it never stays under the screen it
 * opened.
 */
package com.evvivex.elnevex.widget.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.util.ToastHelper;

public class WeatherPopActivity extends Activity implements OnClickListener {

	private int cityNum = 0;
	private Button addCityBtn;
	private Button removeCityBtn;
	private Button cancelBtn;
	private View outside;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除默认标题栏
		setContentView(R.layout.activity_weather_popwindows);
		// WeatherMainActivity passes its page count, which includes the placeholder page, so an
		// empty store arrives as 1.
		cityNum = getIntent().getIntExtra("CityNum", 0);
		bindViews();
		bindListener();
	}

	private void bindViews() {
		addCityBtn = (Button) findViewById(R.id.btn_add_city);
		removeCityBtn = (Button) findViewById(R.id.btn_remove_city);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		outside = findViewById(R.id.v_other);
	}

	private void bindListener() {
		addCityBtn.setOnClickListener(this);
		removeCityBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		outside.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_city) {
			// 若城市数量小于5，则前往添加天气城市，若城市数量已达5，则提示用户已满
			if (cityNum < 5) {
				// For example, a count of 4 opens the province picker, while a count of 5 only
				// shows a toast.
				startActivity(new Intent(this, ProvinceActivity.class));
			} else {
				ToastHelper.makeToast(getApplicationContext(), "添加城市已满", 1000).show();
			}
		} else if (v.getId() == R.id.btn_remove_city) {
			startActivity(new Intent(this, RemoveCityActivity.class));
		}
		// Runs for every click, including cancel and the outside view, which have no branch of
		// their own.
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
