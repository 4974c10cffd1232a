/*
 * Drives the emergency screen that counts down and then calls the saved call number, along with
 * its buttons for calling now, closing and sending a help text. setUp resets LauncherPrefs' cached
 * preferences, stores 10086 as the call number, enables the network location provider and clears
 * the SmsManager shadow, so every test starts from the same state. Time moves on the main looper
 * through waitFor, and location fixes come from the LocationManager shadow. The help text's body
 * is checked to be a template followed by a map link carrying longitude and latitude. Other tests
 * cover two SIMs, no SMS contact, no call number, recreation and a fix arriving after close.
 */
package com.evvivex.elnevex.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.elnevex.phone.DualSimDialTest;
import com.evvivex.elnevex.LauncherApplication;
import com.evvivex.elnevex.util.LauncherPrefs;
import com.evvivex.elnevex.util.PreferenceUtil;
import com.evvivex.elnevex.widget.weather.location.LocationClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;


import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import stubs.HostStubs;

@RunWith(RobolectricTestRunner.class)
public class SOSCallActivityTest {

	/**
	 * The application context, used for preferences, the DAO and the content resolver.
	 */
	private Context app;
	/**
	 * Shadow of the system LocationManager, used to push fixes and to check which listeners
	 * remain.
	 */
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		HostStubs.register();
		app = RuntimeEnvironment.getApplication();
		// LauncherPrefs keeps the preferences of the first context it saw, a former test's one here.
		Field prefs = LauncherPrefs.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(null, null);
		// Without hascallnumber the screen skips the countdown and opens the set-up screen
		// instead, as withNoCallNumberOpensTheSetUpWithoutCountingOrLocating shows.
		PreferenceUtil.setBoolean(app, "hascallnumber", true);
		PreferenceUtil.setString(app, "callnumber", "10086");
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// The help text may go out as a single or a multipart message, so both last-sent records
		// are cleared, and lastSms checks both.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		// The SMS task's background part runs inline; its result still comes through the looper.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	private SOSCallActivity start() {
		return Robolectric.buildActivity(SOSCallActivity.class).setup().get();
	}

	private static void clickButton(SOSCallActivity activity, String text) {
		// The buttons are found by their label among the siblings of the countdown text.
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.show).getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
				child.performClick();
				// Idling after the click runs whatever the click posted before the test checks its
				// effects.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static void waitFor(int seconds) {
		// Advances the main looper's clock, firing the countdown ticks that fall due within that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void assertDialed(SOSCallActivity activity) {
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:10086"), call.getData());
	}

	/** The full text of the latest SMS sent, and its number. */
	private static String[] lastSms() {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// A multipart send is checked first, and its parts are joined back into one string.
		if (sms.getLastSentMultipartTextMessageParams() != null) {
			ShadowSmsManager.TextMultipartParams params = sms.getLastSentMultipartTextMessageParams();
			return new String[] {params.getDestinationAddress(), String.join("", params.getParts())};
		}
		ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
		return new String[] {params.getDestinationAddress(), params.getText()};
	}

	private static Location fix(double latitude, double longitude) {
		// Uses the network provider that setUp enabled.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Gives the location client's geocoder a city, which makes its fixes successful ones. */
	private static void geocodeToCity() throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setLocality("北京市");
		address.setAdminArea("北京市");
		Field geocoder = LocationClient.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		// Reaches the geocoder of the weather manager's LocationClient by reflection and makes it
		// return one address with locality and admin area set.
		shadowOf((Geocoder) geocoder.get(LauncherApplication.getWeatherManager()))
				.setFromLocation(List.of(address));
	}

	@Test
	public void countsDownSixSecondsThenDialsTheCallNumber() {
		SOSCallActivity activity = start();
		TextView countdown = (TextView) activity.findViewById(R.id.show);
		// The count starts at 5 and reaches 0 after five seconds with no call yet. The call comes
		// one second later, six seconds in all.
		assertEquals("倒计时5秒", countdown.getText().toString());
		waitFor(5);
		assertEquals("倒计时0秒", countdown.getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		waitFor(1);
		assertDialed(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void callNowDialsAtOnceAndOnlyOnce() {
		SOSCallActivity activity = start();
		clickButton(activity, "立即拨打");
		assertDialed(activity);
		assertTrue(activity.isFinishing());

		// Seven seconds covers the whole countdown, so a null here shows that the timer stopped
		// after the early call.
		waitFor(7);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void closeStopsTheCall() {
		SOSCallActivity activity = start();
		clickButton(activity, "关闭");
		assertTrue(activity.isFinishing());

		waitFor(7);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sendsTheTemplateAndTheLinkOfTheLatestFixToTheSmsContacts() throws Exception {
		// Mode 0 makes this number an SMS contact, which is where the help text goes.
		new SOSNumberDao(app).insertNumber("13900000001", "李四", 0);
		PreferenceUtil.setString(app, "smstemplate", "我摔倒了，请来帮我");
		geocodeToCity();
		SOSCallActivity activity = start();
		locations.simulateLocation(fix(39.9, 116.4));
		// The idle delivers the fix, so the screen has it before the send click.
		shadowOf(Looper.getMainLooper()).idle();

		clickButton(activity, "发送求助短信");
		assertEquals("13900000001", lastSms()[0]);
		// The template is followed directly by the link, with longitude and then latitude taken
		// from the fix.
		assertEquals("我摔倒了，请来帮我http://www.map-position.example/positionController.do?mapUrl"
				+ "&longitude=116.4&latitude=39.9", lastSms()[1]);
		// The fix's latitude is also kept in LauncherPrefs, which is where the next test seeds a
		// saved position.
		assertEquals("39.9", LauncherPrefs.getString(app, "latitude"));
		assertTrue(activity.isFinishing());
		waitFor(7);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void withoutAFixSendsTheSavedPositionAndTheDefaultText() {
		new SOSNumberDao(app).insertNumber("13900000001", "李四", 0);
		// With no fix arriving, the saved LauncherPrefs position is used, and with no template
		// stored, the default text is sent.
		LauncherPrefs.putString(app, "latitude", "31.2");
		LauncherPrefs.putString(app, "longitude", "121.5");
		SOSCallActivity activity = start();

		clickButton(activity, "发送求助短信");
		assertEquals("我遇到困难了，快来帮帮我http://www.map-position.example/positionController.do?mapUrl"
				+ "&longitude=121.5&latitude=31.2", lastSms()[1]);
	}

	@Test
	@Config(instrumentedPackages = "com.elnevex.phone.qcom")
	public void withTwoSimsWaitsForACardThenTextsEverySmsContact() {
		DualSimDialTest.twoReadySims();
		new SOSNumberDao(app).insertNumber("13900000001", "李四", 0);
		new SOSNumberDao(app).insertNumber("13900000002", "王五", 0);
		SOSCallActivity activity = start();
		clickButton(activity, "发送求助短信");
		// For seven seconds with the card popup open the screen neither finishes nor calls, so the
		// countdown does not run out while it waits for a card.
		waitFor(7);
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_card1).performClick();
		// Card 1 sends on subscription 11. The last destination is the second contact, and both
		// texts are saved in the sent box.
		assertEquals("13900000002", shadowOf(SmsManager.getSmsManagerForSubscriptionId(11))
				.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(2, app.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null)
				.getCount());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoSmsContactSaysSoStaysOpenAndThenClosesWithoutCalling() {
		SOSCallActivity activity = start();
		clickButton(activity, "发送求助短信");
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals(app.getString(R.string.sms_no_contacts),
				((TextView) toast.findViewById(R.id.toast_textview)).getText().toString());
		assertFalse(activity.isFinishing());

		waitFor(6);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void withNoCallNumberOpensTheSetUpWithoutCountingOrLocating() {
		PreferenceUtil.setBoolean(app, "hascallnumber", false);
		SOSCallActivity activity = start();
		// With no call number the screen starts the set-up screen and finishes at once. No
		// location listener is registered and no call follows.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SOSAddPersonActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(locations.getLocationUpdateListeners().isEmpty());

		waitFor(7);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aRecreatedScreenDialsOnlyOnce() {
		ActivityController<SOSCallActivity> controller = Robolectric.buildActivity(SOSCallActivity.class)
				.setup();
		waitFor(2);
		// Recreating the screen two seconds into the countdown must not let both the old and the
		// new instance dial.
		controller.recreate();
		waitFor(7);

		int calls = 0;
		Intent started;
		// Reads started activities from the application shadow, so starts made by either instance
		// are counted.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (Intent.ACTION_CALL.equals(started.getAction())) {
				calls++;
			}
		}
		assertEquals(1, calls);
	}

	@Test
	public void aFixAfterTheScreenClosedIsNeitherKeptNorAskedFor() throws Exception {
		geocodeToCity();
		ActivityController<SOSCallActivity> controller = Robolectric.buildActivity(SOSCallActivity.class)
				.setup();
		clickButton(controller.get(), "关闭");
		// After the close click and destroy, no location listener is left registered.
		controller.pause().stop().destroy();

		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		locations.simulateLocation(fix(39.9, 116.4));
		shadowOf(Looper.getMainLooper()).idle();
		// The fix pushed after destroy is not saved, because nothing is listening for it.
		assertNull(LauncherPrefs.getString(app, "latitude"));
	}
}
