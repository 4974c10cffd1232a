/*
 * Shows the followed cities as swipeable pages with a three-day forecast strip below, and drives
 * refreshing them. onCreate builds services, views, the city list and the pager in that order,
 * then starts a location-based refresh if the saved request stamp is far enough behind now. A
 * successful location puts the located city first in cityNames and hands all names to
 * BatchWeatherThread. Results come back as EventBus events: CityListEvent replaces the pages and
 * rewrites CityDatabase, AddCityEvent starts a fetch that includes a newly chosen city, and
 * WeatherLoadStatusEvent either reloads from the store or reports a failure.
 */
package com.evvivex.elnevex.widget.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.evvivex.elnevex.LauncherApplication;
import com.evvivex.elnevex.broadcast.AddCityEvent;
import com.evvivex.elnevex.broadcast.CityListEvent;
import com.evvivex.elnevex.broadcast.WeatherLoadStatusEvent;
import com.evvivex.elnevex.util.DimenUtils;
import com.evvivex.elnevex.util.LauncherPrefs;
import com.evvivex.elnevex.util.NetworkUtil;
import com.evvivex.elnevex.util.ToastHelper;
import com.evvivex.elnevex.widget.weather.db.CityDatabase;
import com.evvivex.elnevex.widget.weather.location.LocationClient;
import com.evvivex.elnevex.widget.weather.model.City;
import com.evvivex.elnevex.widget.weather.model.Day;
import com.evvivex.elnevex.widget.weather.network.BatchWeatherThread;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WeatherMainActivity extends Activity implements OnClickListener {

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * One dot per page, in page order; WeatherPagerAdapter's constructor fills it, and
	 * updateIndicator indexes it by page position.
	 */
	private List<ImageView> indicatorViews;
	private WeatherPagerAdapter pagerAdapter;
	private ImageView addCityView, refreshView;
	/**
	 * Names handed to BatchWeatherThread. Slot 0 is overwritten by the located city on each
	 * successful location, AddCityEvent appends to it, and only loadCityList rebuilds it.
	 */
	private List<String> cityNames;
	/**
	 * Backs the pages. After loadCityList it holds at least one entry, because an empty store gets
	 * a nameless placeholder City.
	 */
	private List<City> cityList;
	private CityDatabase weatherStore;
	private Handler handler;
	/**
	 * Three slots each, one per forecast day; initServices allocates them and bindViews fills
	 * them.
	 */
	private TextView[] dayViews, temperatureViews, weatherViews;
	private ImageView[] iconViews;
	private RotateAnimation rotateAnimation;
	private LocationClient locationManager;
	/**
	 * A single listener instance is kept so every register and unregister call refers to the same
	 * object.
	 */
	private BDLocationListener locationListener = new WeatherLocationListener();
	/**
	 * Set when a location request starts and cleared only by a successful fix or by the no-network
	 * branch; while set, refresh taps are refused, and onResume starts the request again that
	 * onPause/onStop stopped.
	 */
	private boolean refreshing = false;
	/**
	 * The page to open after the next CityListEvent. onPageSelected updates it, AddCityEvent
	 * points it at the new city, and it is reset to 0 once used.
	 */
	private int currentPage = 0;
	/**
	 * The location type the listener accepts as success; any other type is ignored, and the
	 * request keeps running.
	 */
	public static final int LOCATION_SUCCESS_TYPE = 161;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_main);

		// Order matters here. initServices allocates the arrays that bindViews fills, and
		// bindViews must find indicatorLayout before loadCityList builds the adapter, whose
		// constructor adds the dots to that layout.
		initServices();
		bindViews();
		loadCityList();
		setupPager();

		/*
		 * 时间以yyyyMMddHHmmss格式的数字保存，与上次记录相差达到10000（约一小时）时自动更新天气
		 */
		SharedPreferences sPreferences = this.getSharedPreferences("isUpdateWeather", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing has been saved yet, so a first launch always refreshes.
		long lastupdatetime = sPreferences.getLong("time", 00000000000000L);
		Time times = new Time();
		times.setToNow();
		long presenttime = Long.parseLong(times.format("%Y%m%d%H%M%S"));
		// The stamp is a run of digits, not seconds, so this is a gap between digits. For example,
		// 09:00:00 to 10:00:00 gives 100000 - 090000 = 10000 and triggers a refresh, while
		// 09:59:00 to 10:00:00 gives 4100 and does not.
		long timeduration = presenttime - lastupdatetime;
		if (timeduration >= 10000) {
			requestWeatherUpdate();
		}

	}

	/**
	 * Starts a location request and stamps the request time, but only when a network is available.
	 * Without a network it clears refreshing and shows a toast, leaving the old stamp so the next
	 * launch checks again.
	 */
	private void requestWeatherUpdate() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			refreshView.setAnimation(rotateAnimation);
			locationManager.registerListener(locationListener);
			locationManager.start();
			// Set before the stamp is written; onResume reads this flag to restart a request that
			// a pause interrupted.
			refreshing = true;
			/*
			 * 记录下本次请求的时间
			 */
			long presentime = 0;
			SharedPreferences sPreferences = this.getSharedPreferences("isUpdateWeather", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sPreferences.edit();
			Time times = new Time();
			times.setToNow();
			presentime = Long.parseLong(times.format("%Y%m%d%H%M%S"));
			editor.putLong("time", presentime);
			editor.commit();
			ToastHelper.makeToast(getApplicationContext(), "正在获取数据", 2000).show();
		} else {
			refreshing = false;
			ToastHelper.makeToast(getApplicationContext(), "没有网络，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void initServices() {
		weatherStore = CityDatabase.getInstance(this);
		locationManager = LauncherApplication.getWeatherManager();
		// Spins the refresh icon about its own centre. At 500 ms per turn, 8 repeats make 9 turns,
		// 4.5 s in all, unless a CityListEvent cancels it sooner.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setRepeatCount(8);
		dayViews = new TextView[3];
		temperatureViews = new TextView[3];
		weatherViews = new TextView[3];
		iconViews = new ImageView[3];
		handler = new Handler();
		// Registered here and unregistered in onDestroy; the @Subscribe methods below only receive
		// events between those two calls.
		EventBus.getDefault().register(this);
	}

	private void bindViews() {
		viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
		indicatorLayout = (LinearLayout) findViewById(R.id.ll_indicate_bg);
		addCityView = (ImageView) findViewById(R.id.iv_addcity);
		refreshView = (ImageView) findViewById(R.id.iv_refresh);
		dayViews[0] = (TextView) findViewById(R.id.tv_day_0);
		dayViews[1] = (TextView) findViewById(R.id.tv_day_1);
		dayViews[2] = (TextView) findViewById(R.id.tv_day_2);
		temperatureViews[0] = (TextView) findViewById(R.id.tv_temperature_0);
		temperatureViews[1] = (TextView) findViewById(R.id.tv_temperature_1);
		temperatureViews[2] = (TextView) findViewById(R.id.tv_temperature_2);
		weatherViews[0] = (TextView) findViewById(R.id.tv_wether_0);
		weatherViews[1] = (TextView) findViewById(R.id.tv_wether_1);
		weatherViews[2] = (TextView) findViewById(R.id.tv_wether_2);
		iconViews[0] = (ImageView) findViewById(R.id.iv_weather_0);
		iconViews[1] = (ImageView) findViewById(R.id.iv_weather_1);
		iconViews[2] = (ImageView) findViewById(R.id.iv_weather_2);
	}

	/**
	 * Rebuilds cityList, cityNames and the dots from the store, and builds a new pager adapter
	 * without attaching it; setupPager attaches it.
	 */
	private void loadCityList() {
		cityList = new ArrayList<City>();
		cityNames = new ArrayList<String>();
		// A fresh list must exist before the adapter constructor, which clears and refills it.
		indicatorViews = new ArrayList<ImageView>();
		if (!weatherStore.isEmpty()) {
			cityList = weatherStore.queryCities();
			for (int i = 0; i < cityList.size(); i++) {
				cityNames.add(cityList.get(i).getName());
			}
		} else {
			// With an empty store, a single nameless City stands in, so the pager shows one blank
			// page while cityNames stays empty. The first successful location then makes the
			// located city the only name.
			City tempCity = new City();
			cityList.add(tempCity);
		}
		pagerAdapter = new WeatherPagerAdapter(this, cityList);
	}

	/**
	 * Attaches the adapter built by loadCityList and fills the strip from the first city. A
	 * non-empty day list must hold at least three days, because indexes 0 to 2 are read.
	 */
	private void setupPager() {
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageTransformer(true, new PageTransformer());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// Skipped for the placeholder page, which has no days.
		if (!weatherStore.isEmpty()) {
			List<Day> dayList = cityList.get(0).getDayList();
			if (dayList != null && dayList.size() != 0) {
				for (int i = 0; i < 3; i++) {
					dayViews[i].setText(dayList.get(i).getDay());
					temperatureViews[i].setText(dayList.get(i).getTemperature());
					weatherViews[i].setText(dayList.get(i).getWeather());
					iconViews[i].setImageResource(weatherStore.getDayIconRes(dayList.get(i).getWeather()));
				}
			}
		}
		addCityView.setOnClickListener(this);
		refreshView.setOnClickListener(this);
	}

	/**
	 * Only the dot at position ends up selected. position must be below the dot count, which
	 * equals the page count of the adapter built last.
	 */
	private void updateIndicator(int position) {
		for (int i = 0; i < indicatorViews.size(); i++) {
			indicatorViews.get(i).setImageResource(R.drawable.point_banner_nor);
		}
		indicatorViews.get(position).setImageResource(R.drawable.point_banner_sel);
	}

	public class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * A city with no days leaves the strip showing the forecast of the page selected before
		 * it.
		 */
		@Override
		public void onPageSelected(int position) {
			updateIndicator(position);
			City city = cityList.get(position);
			List<Day> dayList = city.getDayList();
			if (dayList != null && dayList.size() != 0) {
				for (int i = 0; i < 3; i++) {
					dayViews[i].setText(dayList.get(i).getDay());
					temperatureViews[i].setText(dayList.get(i).getTemperature());
					weatherViews[i].setText(dayList.get(i).getWeather());
					iconViews[i].setImageResource(weatherStore.getDayIconRes(dayList.get(i).getWeather()));
				}
			}
			currentPage = position;
		}

	}

	/**
	 * Makes one page view per City. Its constructor also rebuilds the shared dot row, so each new
	 * adapter replaces the dots of the previous one.
	 */
	public class WeatherPagerAdapter extends PagerAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<City> cities;

		public WeatherPagerAdapter(Context context, List<City> cities) {
			this.context = context;
			this.cities = cities;
			indicatorLayout.removeAllViews();
			indicatorViews.clear();
			for (int i = 0; i < cities.size(); i++) {
				ImageView indicatorView = new ImageView(context);
				// Dots are 6 dp square with 3 dp on each side, so each one takes 12 dp across the
				// row.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtils.dpToPx(context, 6), DimenUtils.dpToPx(context, 6));
				params.setMargins(DimenUtils.dpToPx(context, 3), DimenUtils.dpToPx(context, 0), DimenUtils.dpToPx(context, 3), DimenUtils.dpToPx(context, 0));
				indicatorView.setLayoutParams(params);
				// With a single city, its one dot stays unselected; with several, the first dot
				// starts selected to match page 0.
				if (i == 0 && cities.size() != 1) {
					indicatorView.setImageResource(R.drawable.point_banner_sel);
				} else {
					indicatorView.setImageResource(R.drawable.point_banner_nor);
				}
				indicatorLayout.addView(indicatorView);
				indicatorViews.add(indicatorView);
			}
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			inflater = LayoutInflater.from(context);
			// Inflated without a parent because the container adds the view itself below.
			View view = inflater.inflate(R.layout.item_weather, null);
			ImageView backgroundView = (ImageView) view.findViewById(R.id.iv_weather_bg);
			TextView cityNameView = (TextView) view.findViewById(R.id.tv_city);
			TextView weatherAndTempView = (TextView) view.findViewById(R.id.tv_weather_top);
			TextView temperatureView = (TextView) view.findViewById(R.id.tv_temperature);
			TextView weatherView = (TextView) view.findViewById(R.id.tv_weather);
			// A nameless City, the placeholder, leaves the page at its layout defaults.
			if (cities.get(position).getName() != null) {
				cityNameView.setText(cities.get(position).getName());
				temperatureView.setText(cities.get(position).getTemperature());
				weatherView.setText(cities.get(position).getWeather());
				// The range is shown only when both bounds exist; a low of "3" and a high of "12"
				// give "3~12".
				if (cities.get(position).getLowTemp() != null && cities.get(position).getHighTemp() != null) {
					weatherAndTempView.setText(cities.get(position).getLowTemp() + "~" + cities.get(position).getHighTemp());
				}
				if (cities.get(position).getWeather() != null) {
					// Each page decodes its own background bitmap from a raw resource chosen by
					// the weather text.
					backgroundView.setImageBitmap(decodeRawBitmap(WeatherMainActivity.this, weatherStore.getBackgroundRes(cities.get(position).getWeather())));
				}
			}

			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view returned by instantiateItem, so it can be removed directly.
			container.removeView((View) object);
		}
	}

	/**
	 * Decodes a raw resource as RGB_565, two bytes per pixel instead of four for ARGB_8888, which
	 * halves memory for full-page backgrounds. A failure to close the stream is only logged, and
	 * the bitmap is returned either way.
	 */
	public static Bitmap decodeRawBitmap(Context context, int id) {
		Options options = new Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream inputStream = context.getResources().openRawResource(id);
		Bitmap bitMap = BitmapFactory.decodeStream(inputStream, null, options);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitMap;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_addcity) {
			Intent intent = new Intent(this, WeatherPopActivity.class);
			// The count includes the placeholder, so an empty store passes 1; WeatherPopActivity
			// compares this number against its limit of 5.
			intent.putExtra("CityNum", cityList.size());
			startActivity(intent);
		} else if (v.getId() == R.id.iv_refresh) {
			// The flag stops a second location request from starting while one is still waiting.
			// Unlike requestWeatherUpdate, this path neither checks the network nor writes the
			// time stamp.
			if (!refreshing) {
				refreshView.startAnimation(rotateAnimation);
				locationManager.registerListener(locationListener);
				locationManager.start();
				refreshing = true;
				ToastHelper.makeToast(getApplicationContext(), "正在更新数据", Toast.LENGTH_SHORT).show();
			} else {
				ToastHelper.makeToast(getApplicationContext(), "正在获取数据中，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Only a result of type LOCATION_SUCCESS_TYPE clears refreshing, updates the names and starts
	 * the fetch. After that the listener unregisters itself and stops the client, so one refresh
	 * leads to one fetch.
	 */
	class WeatherLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			System.out.println("location.getLocType():" + location.getLocType());
			if (location.getLocType() == LOCATION_SUCCESS_TYPE) {
				refreshing = false;
				if (cityNames.size() != 0) {
					cityNames.remove(0);
					// The last character of the reported city name is dropped, and the trimmed
					// name is mapped to its province in stringCache, so the cache and cityNames
					// use the same key. When saved cities exist, slot 0 is taken to be the located
					// city and replaced; otherwise the located city becomes the only name.
					LauncherApplication.stringCache.put(location.getCity().substring(0, location.getCity().length() - 1), location.getProvince());
					cityNames.add(0, location.getCity().substring(0, location.getCity().length() - 1));
				} else {
					LauncherApplication.stringCache.put(location.getCity().substring(0, location.getCity().length() - 1), location.getProvince());
					cityNames.add(location.getCity().substring(0, location.getCity().length() - 1));
				}
				// Coordinates are stored as strings in LauncherPrefs.
				LauncherPrefs.putString(WeatherMainActivity.this, "latitude", "" + location.getLatitude());
				LauncherPrefs.putString(WeatherMainActivity.this, "longitude", "" + location.getLongitude());
				new BatchWeatherThread(cityNames).start();
				locationManager.unregisterListener(locationListener);
				locationManager.stop();
			}
		}
	}

	@Subscribe
	public void onEventMainThread(final CityListEvent event) {
		// Work is posted to the main thread through handler, because the views and the pager are
		// changed here.
		handler.post(new Runnable() {
			public void run() {
				List<City> cities = event.cities;
				// cityNames is left unchanged here; only loadCityList rebuilds it.
				cityList = cities;
				viewPager.setAdapter(new WeatherPagerAdapter(WeatherMainActivity.this, cities));
				// Page 0 seeds the three-day strip; an empty list leaves it as it was.
				List<Day> dayList = cities.isEmpty() ? null : cities.get(0).getDayList();
				if (dayList != null && dayList.size() != 0) {
					for (int i = 0; i < 3; i++) {
						dayViews[i].setText(dayList.get(i).getDay());
						temperatureViews[i].setText(dayList.get(i).getTemperature());
						weatherViews[i].setText(dayList.get(i).getWeather());
						iconViews[i].setImageResource(weatherStore.getDayIconRes(dayList.get(i).getWeather()));
					}
				}
				// The store is cleared before the inserts, so cities that are not in this event
				// are dropped from it.
				weatherStore.clearCities();
				for (int i = 0; i < cities.size(); i++) {
					weatherStore.insertCity(cities.get(i));
				}
				// Stops the refresh spin early if it is still running.
				rotateAnimation.cancel();
				// Opens the page that AddCityEvent or the last swipe chose, then resets to 0 so
				// the next refresh returns to the first page.
				viewPager.setCurrentItem(currentPage, true);
				ToastHelper.makeToast(getApplicationContext(), "更新数据成功", 500).show();
				currentPage = 0;
			}
		});
	}

	@Subscribe
	public void onEventMainThread(final AddCityEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String focusCity = event.cityName;
				String province = event.province;
				ToastHelper.makeToast(getApplicationContext(), "正在更新数据", 2000).show();
				cityNames.add(focusCity);
				LauncherApplication.stringCache.put(focusCity, province);
				// The index the new name has just taken. With two names, the new city lands at
				// index 2, so the next CityListEvent opens page 2.
				currentPage = cityNames.size() - 1;
				// An empty store's placeholder City is no saved city: then all names are fetched.
				new BatchWeatherThread(cityNames, weatherStore.isEmpty() ? new ArrayList<City>() : cityList).start();
			}
		});
	}

	@Subscribe
	public void onEventMainThread(WeatherLoadStatusEvent event) {
		// Posted after a city is deleted; pager and strip are rebuilt from the store. This branch
		// skips handler.post, so it relies on being posted from the main thread, as the delete
		// dialog's click is. A failure comes from BatchWeatherThread's worker thread, so its Toast
		// is moved to the main thread.
		if (event.success) {
			// Reloading replaces cityList and cityNames from the store, so a name added to
			// cityNames but not yet saved is dropped.
			loadCityList();
			setupPager();
		} else {
			handler.post(new Runnable() {
				public void run() {
					ToastHelper.makeToast(getApplicationContext(), "天气请求失败，请重试", 500).show();
				}
			});
		}
	}

	@Override
	protected void onStop() {
		// Repeats onPause's stop, so the client is off whichever callback runs; refreshing is kept
		// for onResume.
		locationManager.unregisterListener(locationListener);
		locationManager.stop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		locationManager.unregisterListener(locationListener);
		locationManager.stop();
		com.umeng.analytics.MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		// A refresh still waiting for its fix when the screen was left goes on.
		if (refreshing) {
			locationManager.registerListener(locationListener);
			locationManager.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationManager != null) {
			locationManager.unregisterListener(locationListener);
			locationManager.stop();
		}
		// Unregistering stops the bus from delivering events to, or holding on to, a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

}
