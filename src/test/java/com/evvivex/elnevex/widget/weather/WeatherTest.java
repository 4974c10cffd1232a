/*
 * Drives the weather screens under Robolectric and checks what a user would see. Each test seeds
 * city.db through CityDatabase, starts WeatherMainActivity or a screen it opens, taps views, and
 * reads the pages, the forecast strip, the toasts and the stored cities. StubServer.handle can
 * replace a server answer, and a position is faked through the weather manager's Geocoder and the
 * shadow LocationManager. The app fetches on worker threads, so waitFor keeps draining the main
 * looper until a condition holds.
 */
package com.evvivex.elnevex.widget.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.LauncherApplication;
import com.evvivex.elnevex.widget.weather.db.CityDatabase;
import com.evvivex.elnevex.widget.weather.location.LocationClient;
import com.evvivex.elnevex.widget.weather.model.City;
import com.evvivex.elnevex.widget.weather.model.Day;
import com.evvivex.elnevex.widget.weather.network.SameNameCityThread;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubs.HostStubs;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
/** The weather screen's jobs: showing, refreshing, adding and removing cities. */
public class WeatherTest {

	/**
	 * Reassigned by setUp before each test; the helpers reach preferences, services and city.db
	 * through it.
	 */
	private Context app;
	/**
	 * Controllers made by start, in start order; tearDown walks them, and one test takes index 0
	 * as the main screen's.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		HostStubs.register();
		app = RuntimeEnvironment.getApplication();
		// city.db's handle is a process-wide singleton; each test has a fresh app and data dir.
		java.lang.reflect.Field field = CityDatabase.class.getDeclaredField("instance");
		field.setAccessible(true);
		// A null target works because the field is static, so the handle of an earlier test is no
		// longer held there.
		field.set(null, null);
	}

	@After
	public void tearDown() {
		// Each started activity runs pause, stop and destroy in lifecycle order, so none is still
		// running when the next test begins.
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * With 北京 then 上海 stored, the 北京 page shows 8℃ and joins low 4℃ and high 12℃ as 4℃~12℃. The
	 * strip shows that page's days: 周一 in tv_day_0, and the second day's 多云 with its icon. Page 1
	 * must switch the strip to 上海's 周二 and 阵雨.
	 */
	@Test
	public void showsOnePagePerSavedCityAndTheStripFollowsTheSwipe() {
		store(city("北京", "晴", "周一", "多云"), city("上海", "小雨", "周二", "阵雨"));
		WeatherMainActivity activity = start(WeatherMainActivity.class);
		ViewPager pager = activity.findViewById(R.id.vp_viewpager);

		assertEquals(2, pager.getAdapter().getCount());
		View page = page(pager, "北京");
		assertEquals("晴", text(page, R.id.tv_weather));
		assertEquals("8℃", text(page, R.id.tv_temperature));
		assertEquals("4℃~12℃", text(page, R.id.tv_weather_top));
		assertNotNull(((ImageView) page.findViewById(R.id.iv_weather_bg)).getDrawable());
		assertEquals("周一", text(activity, R.id.tv_day_0));
		assertEquals("多云", text(activity, R.id.tv_wether_1));
		assertIcon(activity, R.id.iv_weather_1, "多云");

		pager.setCurrentItem(1);
		// Runs the work the page change posted before the strip is read.
		idle();
		assertEquals("周二", text(activity, R.id.tv_day_0));
		assertEquals("阵雨", text(activity, R.id.tv_wether_1));
		assertIcon(activity, R.id.iv_weather_1, "阵雨");
	}

	/**
	 * A tap on refresh, then a fix in 石家庄市, 河北省, must put 石家庄 (市 dropped) first in place of 北京 and
	 * keep 深圳 second. Both are filled with the server's 多云 and 中雨 in the store, the pages and the
	 * strip.
	 */
	@Test
	public void refreshFetchesTheLocatedAndTheSavedCitiesAndSavesThem() {
		store(city("北京", "未知", "未知", "未知"), city("深圳", "未知", "未知", "未知"));
		LauncherApplication.stringCache.put("深圳", "广东");
		// A refresh recorded as just done stops the screen from starting its own, so only the tap
		// below asks for a location.
		refreshedNow();
		WeatherMainActivity activity = start(WeatherMainActivity.class);

		activity.findViewById(R.id.iv_refresh).performClick();
		// Given after the tap, so the fix reaches the refresh the tap began.
		locateAt("石家庄市", "河北省");

		waitFor(() -> toast().equals("更新数据成功"));
		List<City> saved = CityDatabase.getInstance(app).queryCities();
		assertEquals(Arrays.asList("石家庄", "深圳"), names(saved));
		assertEquals("多云", saved.get(0).getWeather());
		assertEquals("中雨", saved.get(1).getWeather());
		ViewPager pager = activity.findViewById(R.id.vp_viewpager);
		assertEquals("26℃", text(page(pager, "深圳"), R.id.tv_temperature));
		assertEquals("多云", text(activity, R.id.tv_wether_0));
	}

	/**
	 * A refresh still waiting for a fix must survive a trip to the + pop-up and then store 北京. A
	 * later tap must start a new refresh, which toasts 正在更新数据.
	 */
	@Test
	public void aRefreshLeftForThePopUpGoesOnOnReturnAndCanBePressedAgain() {
		refreshedNow();
		WeatherMainActivity main = start(WeatherMainActivity.class);
		main.findViewById(R.id.iv_refresh).performClick();
		main.findViewById(R.id.iv_addcity).performClick();
		startNext(main);
		// Index 0 is main's controller; the restart and resume imitate coming back from the
		// pop-up.
		started.get(0).pause().stop().restart().resume();
		locateAt("北京市", "北京市");
		waitFor(() -> CityDatabase.getInstance(app).hasCity("北京"));

		main.findViewById(R.id.iv_refresh).performClick();
		assertEquals("正在更新数据", toast());
	}

	@Test
	public void aTapOnRefreshTurnsTheIcon() {
		refreshedNow();
		View refresh = start(WeatherMainActivity.class).findViewById(R.id.iv_refresh);
		refresh.performClick();
		assertNotNull(refresh.getAnimation());
	}

	/**
	 * With a refresh recorded at the present time, a start registers no location listener. An hour
	 * later by ShadowSystemClock, a new start must ask for a location and store 北京.
	 */
	@Test
	public void refreshesByItselfOnlyAnHourAfterTheLastRefresh() {
		refreshedNow();
		start(WeatherMainActivity.class);
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		start(WeatherMainActivity.class);
		locateAt("北京市", "北京市");
		waitFor(() -> CityDatabase.getInstance(app).hasCity("北京"));
	}

	/**
	 * A 500 with no body must give the failure toast and leave the pager at one page.
	 */
	@Test
	public void aFailedFetchIsReportedOnScreen() {
		StubServer.handle("/cityByProvince", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		WeatherMainActivity activity = start(WeatherMainActivity.class);
		locateAt("北京市", "北京市");
		waitFor(() -> toast().equals("天气请求失败，请重试"));
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_viewpager)).getAdapter().getCount());
	}

	/**
	 * An empty JSON object still toasts success, yet leaves no page, unlike the 500 above.
	 */
	@Test
	public void anAnswerWithoutWeatherLeavesNoPageAndDoesNotCrash() {
		StubServer.handle("/cityByProvince", exchange -> StubServer.reply(exchange, "{}"));
		WeatherMainActivity activity = start(WeatherMainActivity.class);
		locateAt("北京市", "北京市");
		waitFor(() -> toast().equals("更新数据成功"));
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_viewpager)).getAdapter().getCount());
	}

	/**
	 * With a one-day forecast the city is still saved with 晴 and 周一, and its third day exists and
	 * reads 未知.
	 */
	@Test
	public void aForecastOfFewerThanThreeDaysStillBringsTheCity() {
		StubServer.handle("/cityByProvince", exchange -> StubServer.reply(exchange, "{\"message\":\"success\",\"data\":{\"curTemp\":\"8℃\","
				+ "\"type\":\"晴\",\"lowtemp\":\"4℃\",\"hightemp\":\"12℃\",\"forecast\":[{\"week\":\"周一\",\"type\":\"晴\",\"lowtemp\":\"4℃\",\"hightemp\":\"12℃\"}]}}"));
		start(WeatherMainActivity.class);
		locateAt("北京市", "北京市");
		waitFor(() -> toast().equals("更新数据成功"));
		City saved = CityDatabase.getInstance(app).queryCities().get(0);
		assertEquals("晴", saved.getWeather());
		assertEquals("周一", saved.getDayList().get(0).getDay());
		assertEquals("未知", saved.getDayList().get(2).getDay());
	}

	/**
	 * Picking 河北 → 石家庄 → 正定 closes the district screen and appends 正定 after 北京 with 阴. It also
	 * turns the pager to index 1.
	 */
	@Test
	public void addsTheChosenDistrictAndFetchesItsWeather() {
		store(city("北京", "晴", "周一", "多云"));
		refreshedNow();
		WeatherMainActivity main = start(WeatherMainActivity.class);

		Activity areas = add(main, "河北", "石家庄", "正定");

		assertTrue(areas.isFinishing());
		waitFor(() -> toast().equals("更新数据成功"));
		List<City> saved = CityDatabase.getInstance(app).queryCities();
		assertEquals(Arrays.asList("北京", "正定"), names(saved));
		assertEquals("阴", saved.get(1).getWeather());
		ViewPager pager = main.findViewById(R.id.vp_viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("阴", text(page(pager, "正定"), R.id.tv_weather));
	}

	/**
	 * With nothing stored and no fix, the added 深圳 becomes the only city and page, and the strip
	 * shows its 中雨.
	 */
	@Test
	public void aCityAddedBeforeAnyFixIsTheFirstPage() {
		refreshedNow();
		WeatherMainActivity main = start(WeatherMainActivity.class);
		add(main, "广东", "深圳", "深圳");
		waitFor(() -> toast().equals("更新数据成功"));
		assertEquals(Arrays.asList("深圳"), names(CityDatabase.getInstance(app).queryCities()));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_viewpager)).getAdapter().getCount());
		assertEquals("中雨", text(main, R.id.tv_wether_0));
	}

	/**
	 * With five cities stored, 添加城市 opens no screen and toasts 添加城市已满.
	 */
	@Test
	public void noCityIsAddedBeyondFive() {
		store(city("北京", "晴", "周一", "多云"), city("上海", "晴", "周一", "多云"), city("广州", "晴", "周一", "多云"),
				city("深圳", "晴", "周一", "多云"), city("保定", "晴", "周一", "多云"));
		refreshedNow();
		WeatherMainActivity main = start(WeatherMainActivity.class);
		main.findViewById(R.id.iv_addcity).performClick();
		Activity pop = startNext(main);
		pop.findViewById(R.id.btn_add_city).performClick();
		assertNull(shadowOf(pop).getNextStartedActivity());
		assertEquals("添加城市已满", toast());
	}

	/**
	 * The remove list's first row is the located 北京, and its icon opens nothing. 上海's icon opens a
	 * confirm screen whose btn_sure removes it from city.db and the pager, leaving 北京 and 深圳.
	 */
	@Test
	public void removesTheChosenCityFromTheStoreAndTheScreen() {
		store(city("北京", "晴", "周一", "多云"), city("上海", "小雨", "周二", "阵雨"), city("深圳", "阴", "周三", "雾"));
		refreshedNow();
		WeatherMainActivity main = start(WeatherMainActivity.class);
		main.findViewById(R.id.iv_addcity).performClick();
		Activity pop = startNext(main);
		pop.findViewById(R.id.btn_remove_city).performClick();
		Activity remove = startNext(pop);
		ListView list = remove.findViewById(R.id.lv_mylistview);

		// The first city is the located one, which cannot be removed.
		View located = list.getAdapter().getView(0, null, list);
		assertEquals("当前位置:北京", text(located, R.id.tv_myText));
		located.findViewById(R.id.iv_remove_city).performClick();
		assertNull(shadowOf(remove).getNextStartedActivity());

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("上海", text(row, R.id.tv_myText));
		row.findViewById(R.id.iv_remove_city).performClick();
		Activity confirm = startNext(remove);
		confirm.findViewById(R.id.btn_sure).performClick();
		// Lets the main screen run what the removal posted before the store and pager are read.
		idle();

		assertEquals(Arrays.asList("北京", "深圳"), names(CityDatabase.getInstance(app).queryCities()));
		ViewPager pager = main.findViewById(R.id.vp_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		page(pager, "深圳");
	}

	/**
	 * A row made for position 1 and reused for position 0 must act as the located row, so its
	 * click follows the row's latest position.
	 */
	@Test
	public void aReusedRowShowingTheLocatedCityOpensNoDeleteScreen() {
		store(city("北京", "晴", "周一", "多云"), city("上海", "小雨", "周二", "阵雨"));
		Activity remove = start(RemoveCityActivity.class);
		ListView list = remove.findViewById(R.id.lv_mylistview);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("当前位置:北京", text(list.getAdapter().getView(0, row, list), R.id.tv_myText));
		row.findViewById(R.id.iv_remove_city).performClick();
		assertNull(shadowOf(remove).getNextStartedActivity());
	}

	/**
	 * After close, getInstance must again serve, and 北京 stored before the close must still be read
	 * back.
	 */
	@Test
	public void theStoreServesAgainAfterItWasClosed() {
		store(city("北京", "晴", "周一", "多云"));
		CityDatabase.getInstance(app).close();
		store(city("上海", "小雨", "周二", "阵雨"));
		assertEquals(Arrays.asList("北京", "上海"), names(CityDatabase.getInstance(app).queryCities()));
	}

	/**
	 * The first message's obj must equal the list of names, here just 北京; got.add returns true, so
	 * the callback marks the message handled.
	 */
	@Test
	public void theCitiesNamedLikeTheirDistrictReachTheHandler() {
		List<Object> got = new ArrayList<>();
		new SameNameCityThread(app, new Handler(Looper.getMainLooper(), message -> got.add(message.obj)), "北京").start();
		waitFor(() -> !got.isEmpty());
		assertEquals(Arrays.asList("北京"), got.get(0));
	}

	// --- helpers

	static City city(String name, String weather, String day0, String weather1) {
		// Every city gets 8℃, 4℃ and 12℃ and three days: day0 and 后天 with the city's weather, and
		// 明天 with weather1, which the strip shows in tv_wether_1.
		City city = new City();
		city.setName(name);
		city.setWeather(weather);
		city.setTemperature("8℃");
		city.setLowTemp("4℃");
		city.setHighTemp("12℃");
		List<Day> days = new ArrayList<>();
		String[][] values = {{day0, weather}, {"明天", weather1}, {"后天", weather}};
		for (String[] value : values) {
			Day day = new Day();
			day.setDay(value[0]);
			day.setWeather(value[1]);
			day.setTemperature("4℃/12℃");
			days.add(day);
		}
		city.setDayList(days);
		return city;
	}

	void store(City... cities) {
		// Inserts in argument order; the tests expect queryCities to keep it, with the first city
		// shown as the located one.
		for (City city : cities) {
			CityDatabase.getInstance(app).insertCity(city);
		}
	}

	<T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible; the controller is kept for
		// tearDown.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** Starts the screen that the activity has just opened. */
	Activity startNext(Activity activity) {
		// getNextStartedActivity takes the intent off the shadow's queue, and the same intent is
		// passed on so the new screen gets its extras.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		try {
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens + → 添加城市 and chooses the names down the lists; returns the last list's screen. */
	Activity add(Activity main, String... names) {
		// For example, 河北, 石家庄, 正定 taps +, then 添加城市, then one row on each of three list screens,
		// each opened by the previous pick.
		main.findViewById(R.id.iv_addcity).performClick();
		Activity screen = startNext(main);
		screen.findViewById(R.id.btn_add_city).performClick();
		for (String name : names) {
			screen = startNext(screen);
			choose(screen, name);
		}
		return screen;
	}

	/** Waits for the screen's list from the server and taps the row with the name. */
	static void choose(Activity activity, String name) {
		ListView list = activity.findViewById(R.id.lv_mylistview);
		// The adapter may be set only once the server answers, so it is polled for first.
		waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.tv_myText).equals(name)) {
				row.findViewById(R.id.tv_myText).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Records a refresh at the app's present time, as the screen does. */
	void refreshedNow() {
		Time now = new Time();
		now.setToNow();
		// The format packs the time into digits from year to second, so 14:05:09 ends the number
		// in 140509. commit writes before the next activity reads it.
		app.getSharedPreferences("isUpdateWeather", 0).edit().putLong("time", Long.parseLong(now.format("%Y%m%d%H%M%S"))).commit();
	}

	LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device's position is in the given city; Android's location service reports it. */
	void locateAt(String city, String province) {
		// The Address goes into the weather manager's Geocoder through LocationClient's geocoder
		// field, so the app's reverse lookup returns it. A GPS fix at the same point is then sent
		// through the shadow LocationManager.
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setAdminArea(province);
		address.setLatitude(38.0);
		address.setLongitude(114.5);
		try {
			java.lang.reflect.Field geocoder = LocationClient.class.getDeclaredField("geocoder");
			geocoder.setAccessible(true);
			shadowOf((Geocoder) geocoder.get(LauncherApplication.getWeatherManager())).setFromLocation(Arrays.asList(address));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(38.0);
		location.setLongitude(114.5);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(location);
		idle();
	}

	static void idle() {
		// Runs the main-looper tasks that are due now; it does not wait for worker threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds, while the app's worker threads talk to the server. */
	static void waitFor(BooleanSupplier condition) {
		// Each 20 ms round drains the main looper and then tests the condition; after 10_000 ms by
		// System.currentTimeMillis it fails with timed out.
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text of the latest toast (ToastHelper's toasts carry their text in a custom view). */
	static String toast() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		// Returns "" when there is no toast, so waitFor conditions that call equals stay false
		// instead of throwing.
		if (toast == null) {
			return "";
		}
		return toast.getView() != null ? ((TextView) toast.getView().findViewById(R.id.toast_textview)).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	static View page(ViewPager pager, String city) {
		// Matches child views by their tv_city text, not adapter positions, so it only finds pages
		// the pager currently holds.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.tv_city).equals(city)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page of " + city);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static List<String> names(List<City> cities) {
		List<String> names = new ArrayList<>();
		for (City city : cities) {
			names.add(city.getName());
		}
		return names;
	}

	void assertIcon(Activity activity, int id, String weather) {
		ImageView icon = activity.findViewById(id);
		// Compares the resource id Robolectric recorded for the drawable with the one
		// getDayIconRes gives for the weather word.
		assertEquals(CityDatabase.getInstance(app).getDayIconRes(weather),
				shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
