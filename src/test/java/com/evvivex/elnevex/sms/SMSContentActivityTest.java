/*
 * Tests the single-message screen. It shows the name, date and content passed as extras, and
 * speaks the content. The delete button is hidden unless this app is the default SMS package.
 * Forward opens the write screen prefilled with the text. Delete removes the message with the
 * passed id and closes the screen. setUp stores two inbox messages from one number and keeps the
 * later one's id.
 */
package com.evvivex.elnevex.sms;

import static com.evvivex.elnevex.sms.SmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephony;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SMSContentActivityTest {

	/**
	 * The id of the later message, which is the one the screen opens and deletes.
	 */
	private long id;

	@Before
	public void setUp() throws Exception {
		start();
		// One second before the message the screen opens, so it is the message that should remain
		// after the delete.
		message("inbox", "13800000001", "你好", NOON - 1000);
		id = message("inbox", "13800000001", "明天见", NOON);
	}

	private SMSContentActivity open() {
		Intent intent = new Intent(app(), SMSContentActivity.class).putExtra("name", "张三")
				.putExtra("date", "06月15日 12:00").putExtra("content", "明天见").putExtra("id", id);
		return Robolectric.buildActivity(SMSContentActivity.class, intent).setup().get();
	}

	private static String text(SMSContentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsAndSpeaksTheTextAndForwardsIt() {
		SMSContentActivity activity = open();
		assertEquals("张三 06月15日 12:00 明天见", text(activity, R.id.text_contact_name) + " "
				+ text(activity, R.id.text_sms_time) + " " + text(activity, R.id.text_sms_content));
		assertEquals("明天见", lastSpoken());
		// Only the default SMS app may delete.
		assertEquals(View.GONE, activity.findViewById(R.id.btn_delete).getVisibility());

		activity.findViewById(R.id.btn_forward).performClick();
		Intent forward = shadowOf(activity).getNextStartedActivity();
		SMSWriteActivity2 write = Robolectric.buildActivity(SMSWriteActivity2.class, forward).setup().get();
		assertEquals("明天见", ((EditText) write.findViewById(R.id.sms_edit)).getText().toString());
	}

	@Test
	public void deleteRemovesTheMessage() {
		// Making this app the default SMS package is what shows the delete button.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app().getPackageName());
		SMSContentActivity activity = open();
		View delete = activity.findViewById(R.id.btn_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Only the earlier message is left after the delete.
		assertEquals(Arrays.asList("1 13800000001 你好 0"), rows());
		assertTrue(activity.isFinishing());
	}
}
