/*
 * Drives the write screen's send button through contact picking, typed numbers, a two-SIM card
 * choice, input refusals and the delivery callbacks. Each test starts from start() and one saved
 * contact created in setUp. Results are read from the SMS table via rows(), from Robolectric's
 * SmsManager shadows and from the latest toast. Several tests reach the screen as the contact
 * screen opens it, building it from the intent that ContactsActionActivity starts.
 */
package com.evvivex.elnevex.sms;

import static com.evvivex.elnevex.sms.SmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsActionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SMSWriteActivity2Test {

	/**
	 * Replaced in the tests that need the screen opened from a contact's intent rather than the
	 * plain one setUp builds.
	 */
	private SMSWriteActivity2 activity;
	/**
	 * Id returned by addContact. It is used as the raw contact id of an extra phone row and, as
	 * text, as the contacts_id extra.
	 */
	private long contactId;

	@Before
	public void setUp() throws Exception {
		start();
		contactId = contact("张三", "13800000001");
		activity = Robolectric.buildActivity(SMSWriteActivity2.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private ShadowSmsManager.TextSmsParams lastSent() {
		// Reads the default manager's shadow. The two-SIM test relies on a per-subscription send
		// leaving this null.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void sendsTheTextToThePickedAndTypedRecipientsAndSavesIt() {
		activity.findViewById(R.id.contacts_btn).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(SMSContactsAddActivity.class.getName(), pick.getComponent().getClassName());
		ContactEntry picked = new ContactEntry();
		picked.setName("张三");
		picked.setNumber("13800000001");
		ArrayList<ContactEntry> picks = new ArrayList<ContactEntry>(Arrays.asList(picked));
		// The result comes back with request code 1100 and the picks under the phone extra. The
		// label then shows the picked name followed by a comma.
		shadowOf(activity).receiveResult(pick, 1100, new Intent().putExtra("phone", picks));
		assertEquals("张三,", ((TextView) activity.findViewById(R.id.list_textview)).getText().toString());
		// The spaces in the typed number are dropped, since the saved row holds 13900000002.
		type(R.id.input_textview, "139 0000 0002");
		type(R.id.sms_edit, "晚上见");

		activity.findViewById(R.id.sms_send).performClick();
		// Both rows are type 2 and read 1, the picked recipient first. The typed number is the
		// last one the SmsManager shadow saw, so the recipients go out in that order.
		assertEquals(Arrays.asList("2 13800000001 晚上见 1", "2 13900000002 晚上见 1"), rows());
		assertEquals("13900000002", lastSent().getDestinationAddress());
		assertEquals("晚上见", lastSent().getText());
		// sms_sending is toasted right after the click, before any sent callback has fired.
		assertEquals(activity.getString(R.string.sms_sending), lastToast());
	}

	@Test
	@Config(instrumentedPackages = "com.elnevex.phone.qcom")
	public void withTwoSimsTheContactsTextGoesOutOnThePickedCardAndIsSaved() {
		// With two ready cards, the send click raises a popup asking for a card instead of sending
		// at once.
		com.elnevex.phone.DualSimDialTest.twoReadySims();
		ContactsActionActivity contact = Robolectric.buildActivity(ContactsActionActivity.class,
				new Intent().putExtra("number", "13800000001")).setup().get();
		contact.findViewById(R.id.write_sms).performClick();
		activity = Robolectric.buildActivity(SMSWriteActivity2.class,
				shadowOf(contact).getNextStartedActivity()).setup().get();
		type(R.id.sms_edit, "晚上见");
		activity.findViewById(R.id.sms_send).performClick();
		// The card popup is only found after settle has run the queued work.
		settle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_card2).performClick();
		// Card 2 sends on the manager for subscription 12 while the default manager gets nothing,
		// and exactly one sent row is saved.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(12))
				.getLastSentTextMessageParams();
		assertEquals("13800000001 晚上见", sent.getDestinationAddress() + " " + sent.getText());
		assertNull(lastSent());
		assertEquals(Arrays.asList("2 13800000001 晚上见 1"), rows());
	}

	@Test
	public void refusesNoRecipientNoTextAndOnlyInvalidNumbers() {
		type(R.id.sms_edit, "晚上见");
		activity.findViewById(R.id.sms_send).performClick();
		// With a text but no recipient, the send stops with sms_add_number.
		assertEquals(activity.getString(R.string.sms_add_number), lastToast());

		type(R.id.input_textview, "13900000002");
		// A text of only spaces counts as empty and gives sms_input_message.
		type(R.id.sms_edit, "  ");
		activity.findViewById(R.id.sms_send).performClick();
		assertEquals(activity.getString(R.string.sms_input_message), lastToast());

		// A recipient that is no number, such as abc, fails the send with sms_send_fail. No text
		// reaches SmsManager and no row is saved.
		type(R.id.input_textview, "abc");
		type(R.id.sms_edit, "晚上见");
		activity.findViewById(R.id.sms_send).performClick();
		assertEquals(activity.getString(R.string.sms_send_fail), lastToast());
		assertNull(lastSent());
		assertTrue(rows().isEmpty());
	}

	@Test
	public void aTextFromAContactGetsItsFailureAndItsSuccessThatClosesTheScreen() throws Exception {
		ContactsActionActivity contact = Robolectric.buildActivity(ContactsActionActivity.class,
				new Intent().putExtra("contacts_id", String.valueOf(contactId))).setup().get();
		contact.findViewById(R.id.write_sms).performClick();
		activity = Robolectric.buildActivity(SMSWriteActivity2.class, shadowOf(contact).getNextStartedActivity())
				.setup().get();
		type(R.id.sms_edit, "晚上见");
		activity.findViewById(R.id.sms_send).performClick();

		// Fires the sent PendingIntent with a failure code, and settle delivers it. The screen
		// then toasts sms_send_fail and stays open.
		lastSent().getSentIntent().send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		settle();
		assertEquals(activity.getString(R.string.sms_send_fail), lastToast());
		assertFalse(activity.isFinishing());

		// A second firing with RESULT_OK toasts success and finishes the screen.
		lastSent().getSentIntent().send(activity, Activity.RESULT_OK, null);
		settle();
		assertEquals(activity.getString(R.string.sms_send_sucess), lastToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void keepsEveryTypedNumberAfterAKnownContact() {
		// Moving focus into the number field and then to the message field is what turns the typed
		// text into recipients here.
		activity.findViewById(R.id.input_textview).requestFocus();
		type(R.id.input_textview, "13800000001,13900000002");
		activity.findViewById(R.id.sms_edit).requestFocus();
		// Only the shortened tail of the last number shows in the label. Yet the send below still
		// saves a row for each of the two numbers, the first of which belongs to the saved
		// contact.
		assertEquals("...0000002,", ((TextView) activity.findViewById(R.id.list_textview)).getText().toString());
		type(R.id.sms_edit, "晚上见");
		activity.findViewById(R.id.sms_send).performClick();
		assertEquals(Arrays.asList("2 13800000001 晚上见 1", "2 13900000002 晚上见 1"), rows());
	}

	@Test
	public void aContactsSecondNumberStaysTheRecipient() {
		ContentValues second = new ContentValues();
		second.put(Data.RAW_CONTACT_ID, contactId);
		second.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		second.put(Phone.NUMBER, "13900000002");
		// Gives the saved contact a second phone row, so the typed number matches that contact by
		// its second number.
		app().getContentResolver().insert(Data.CONTENT_URI, second);
		activity.findViewById(R.id.input_textview).requestFocus();
		type(R.id.input_textview, "13900000002");
		activity.findViewById(R.id.sms_edit).requestFocus();
		// The label shows the contact's name, but the text still goes to the typed second number,
		// not to the contact's first.
		assertEquals("张三,", ((TextView) activity.findViewById(R.id.list_textview)).getText().toString());
		type(R.id.sms_edit, "晚上见");
		activity.findViewById(R.id.sms_send).performClick();
		assertEquals("13900000002", lastSent().getDestinationAddress());
	}
}
