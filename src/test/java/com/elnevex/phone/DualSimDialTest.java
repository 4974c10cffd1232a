/*
 * Dial tests on a simulated dual-SIM Qualcomm device. Before each test, twoReadySims sets the
 * hardware name, a phone count of two, two ready SIM slots and two active subscriptions; dial()
 * then types a number, presses the call button and runs the main looper. With both SIMs ready, the
 * activity opens a slot picker instead of calling. With one ready, it calls at once. The static
 * phone count is put back after each test, since other classes in the same run read it.
 */
package com.elnevex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.preset.PresetLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import stubs.HostStubs;

/**
 * A Qualcomm phone with two SIM slots. TelephonyHelper reads the hardware once, when it loads:
 * the extra instrumented package gives these tests a sandbox of their own, where it loads after
 * twoReadySims has set the hardware.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elnevex.phone.qcom")
public class DualSimDialTest {

	/**
	 * Kept so that a test can change one slot's SIM state after setUp.
	 */
	private ShadowTelephonyManager telephony;

	/**
	 * Two ready SIMs, subscriptions 11 and 12 in slots 0 and 1. A test of another class that calls
	 * it runs in this class's sandbox: @Config(instrumentedPackages = "com.elnevex.phone.qcom").
	 */
	public static ShadowTelephonyManager twoReadySims() {
		// Set before anything loads TelephonyHelper, which reads the hardware only once.
		ShadowBuild.setHardware("qcom");
		PresetLoader.phoneCount = 2;
		Context app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager telephony = Shadows.shadowOf((TelephonyManager) app
				.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
		telephony.setSimState(1, TelephonyManager.SIM_STATE_READY);
		// Subscription ids 11 and 12 differ from slot indexes 0 and 1. So the SUBSCRIPTION extra
		// of 1 asserted in the picker test is the slot index, not a subscription id.
		Shadows.shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
				SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
				SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo());
		return telephony;
	}

	@Before
	public void setUp() {
		HostStubs.register();
		telephony = twoReadySims();
	}

	@After
	public void tearDown() {
		// Restores one phone, so tests outside this class don't run with two.
		PresetLoader.phoneCount = 1;
	}

	private static DialActivity dial(String digits) {
		DialActivity activity = Robolectric.buildActivity(DialActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editview_dial_num)).setText(digits);
		activity.findViewById(R.id.layout_single_call).performClick();
		// Runs what the call press posted, such as showing the slot picker popup.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void withTwoReadySimsThePickerChoosesTheSlot() {
		DialActivity activity = dial("*100#");
		assertTrue(TelephonyHelper.isQcomPlatform);
		// Nothing has been started yet: the picker has to be answered first.
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_card2).performClick();
		Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("*100#", call.getData().getSchemeSpecificPart());
		// Pressing card 2 gives slot index 1.
		assertEquals(1, call.getIntExtra(CallSmsDispatcher.SUBSCRIPTION, -1));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((EditText) activity.findViewById(R.id.editview_dial_num)).getText().toString());
	}

	@Test
	public void withOneReadySimItDialsAtOnce() {
		telephony.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
		Intent call = Shadows.shadowOf(dial("10086")).getNextStartedActivity();
		assertEquals("tel:10086", call.getDataString());
		// -1 is getIntExtra's default, so a call made with one ready SIM carries no SUBSCRIPTION
		// extra.
		assertEquals(-1, call.getIntExtra(CallSmsDispatcher.SUBSCRIPTION, -1));
	}

	@Test
	public void theDialerIntentForASlotCarriesTheNumberWithoutMarksOrCountryCode() {
		// Spaces, parentheses, dashes and the leading 86 are all stripped, so "86 (138) 0013-8000"
		// becomes "13800138000"; the slot goes in the "sub" extra.
		Intent call = PhoneCallIntents.getDialIntentForSim("86 (138) 0013-8000", 1);
		assertEquals("13800138000", call.getStringExtra("number"));
		assertEquals(1, call.getIntExtra("sub", -1));
	}
}
