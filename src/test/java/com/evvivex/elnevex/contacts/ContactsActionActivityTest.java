/*
 * Robolectric tests of ContactsActionActivity, which opens for one contact either by a contacts_id
 * extra or by a bare number extra. With an id, it shows the stored name and number. Its call, SMS
 * and edit buttons start intents that the activity's shadow captures, and its delete button asks
 * for confirmation in a popup before removing the contact. With a number that matches a stored
 * contact, the page shows that contact. With an unknown number, the name field shows the number,
 * and the edit and delete buttons are hidden.
 */
package com.evvivex.elnevex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.sms.SMSWriteActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;

import stubs.HostStubs;

@RunWith(RobolectricTestRunner.class)
public class ContactsActionActivityTest {

	@Before
	public void setUp() {
		// Runs before each test, ahead of any contact being added.
		HostStubs.register();
	}

	private static ContactsActionActivity start(String key, String value) {
		// Each start builds and sets up a new activity from an intent that carries the single
		// extra given.
		return Robolectric.buildActivity(ContactsActionActivity.class, new Intent().putExtra(key, value)).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void callsTextsEditsAndDeletesTheContact() {
		String id = Contacts.add("张三", "13800138000", null);
		ContactsActionActivity activity = start("contacts_id", id);
		assertEquals("张三", text(activity, R.id.name_textview));
		assertEquals("13800138000", text(activity, R.id.number_textview));

		activity.findViewById(R.id.action_call).performClick();
		// getNextStartedActivity takes the oldest captured intent, so each click's intent is read
		// right after that click.
		Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138000", call.getDataString());

		activity.findViewById(R.id.write_sms).performClick();
		Intent sms = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(SMSWriteActivity2.class.getName(), sms.getComponent().getClassName());
		assertEquals("13800138000", sms.getStringExtra("number"));

		activity.findViewById(R.id.contacts_edit).performClick();
		Intent edit = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(id, edit.getStringExtra("contacts_id"));

		// The delete click only opens the confirmation. The provider still holds the contact until
		// confirm presses OK, and the activity then finishes.
		activity.findViewById(R.id.btn_delete).performClick();
		confirm();
		assertEquals(Collections.emptyList(), Contacts.rows());
		assertTrue(activity.isFinishing());
	}

	/** Presses OK on the confirmation that is showing. */
	static void confirm() {
		// Idles the main looper so that the popup is showing. It then presses OK in the latest
		// popup window of the whole application, so it works for any screen that confirms this
		// way.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View dialog = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void aCallLogNumberShowsItsContactOrStandsBare() {
		Contacts.add("王五", "13700137000", null);
		// The country code, spaces and dashes still match the contact stored as 13700137000.
		ContactsActionActivity activity = start("number", "+86 137-0013-7000");
		assertEquals("王五", text(activity, R.id.name_textview));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delete).getVisibility());

		// No contact has this number, so the number itself stands as the name. Only the actions
		// that need no stored contact stay usable.
		activity = start("number", "10086");
		assertEquals("10086", text(activity, R.id.name_textview));
		assertEquals(View.GONE, activity.findViewById(R.id.contacts_edit).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_delete).getVisibility());
		activity.findViewById(R.id.action_call).performClick();
		assertEquals("tel:10086", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
