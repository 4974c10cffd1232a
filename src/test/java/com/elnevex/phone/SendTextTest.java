/*
 * Sends one text message. The default SIM is marked ready and SMSManager.sendSms is called with a
 * DialActivity. The test then reads the message back twice: from ShadowSmsManager's record of the
 * send, and from the sent box of the SMS provider.
 */
package com.elnevex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.evvivex.elnevex.sms.SMSManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.HostStubs;

@RunWith(RobolectricTestRunner.class)
public class SendTextTest {

	private Activity activity;

	@Before
	public void setUp() {
		HostStubs.register();
		// Marks the default SIM ready before the activity is built.
		Shadows.shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		// The activity serves only as the Context and Activity that sendSms is given.
		activity = Robolectric.buildActivity(DialActivity.class).setup().get();
	}

	private static ShadowSmsManager.TextSmsParams lastSent() {
		// The shadow of the default SmsManager keeps the arguments of the last text it was asked
		// to send.
		return Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** "number: text" of each message in the sent box. */
	private static List<String> sentBox() {
		List<String> sent = new ArrayList<String>();
		// Ordered by _id, so messages come back in the order they were stored.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://sms/sent"), new String[] { "address", "body" }, null, null, "_id");
		while (c.moveToNext()) {
			sent.add(c.getString(0) + ": " + c.getString(1));
		}
		c.close();
		return sent;
	}

	@Test
	public void aTextGoesOutThroughSmsManagerAndIsKeptInTheSentBox() {
		assertTrue(SMSManager.getInstance(activity).sendSms(activity, "10086", "查话费", false));
		assertEquals("10086", lastSent().getDestinationAddress());
		assertEquals("查话费", lastSent().getText());
		// Exactly one row, so the send stores the message in the sent box once.
		assertEquals(Arrays.asList("10086: 查话费"), sentBox());
	}

}
