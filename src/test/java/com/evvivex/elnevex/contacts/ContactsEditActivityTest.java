/*
 * Robolectric tests of ContactsEditActivity. The save helper starts the activity from an intent,
 * types a name and a number, and presses OK. An intent without a contacts_id adds a contact, and
 * one with a contacts_id loads and updates that contact. A blank name or an empty number keeps the
 * activity open, shows a toast and writes nothing. The provider rows read through Contacts.rows
 * show what was stored.
 */
package com.evvivex.elnevex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubs.HostStubs;

@RunWith(RobolectricTestRunner.class)
public class ContactsEditActivityTest {

	@Before
	public void setUp() {
		HostStubs.register();
	}

	/**
	 * Each call sets up a fresh activity, so a test can save with the same intent more than once.
	 */
	private static ContactsEditActivity save(Intent intent, String name, String number) {
		ContactsEditActivity activity = Robolectric.buildActivity(ContactsEditActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.name_textview)).setText(name);
		((EditText) activity.findViewById(R.id.number_textview)).setText(number);
		activity.findViewById(R.id.btn_ok).performClick();
		return activity;
	}

	@Test
	public void addedFromTheListShowsInTheList() throws Exception {
		ContactsListActivity list = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		// The list's bottom bar starts the edit page, and the captured intent is replayed here so
		// that the add runs as it would from the list.
		list.findViewById(R.id.ll_contacts_bottom).performClick();
		Intent add = Shadows.shadowOf(list).getNextStartedActivity();

		// The activity finishes only after a successful save.
		assertTrue(save(add, "张三", "13800138000").isFinishing());
		assertEquals(Arrays.asList("张三 13800138000"), Contacts.rows());

		// A new list activity loads the contacts again, and settle lets its loader finish. Row 0
		// is not a contact, so the first contact sits at position 1.
		list = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		Contacts.settle();
		TextView name = Contacts.row((ListView) list.findViewById(android.R.id.list), 1).findViewById(R.id.name_textview);
		assertEquals("张三", name.getText().toString());
	}

	@Test
	public void editUpdatesNameAndNumber() {
		String id = Contacts.add("张三", "13800138000", null);
		Intent intent = new Intent().putExtra("contacts_id", id);
		ContactsEditActivity activity = Robolectric.buildActivity(ContactsEditActivity.class, intent).setup().get();
		// Opening with a contacts_id fills the fields from the stored contact.
		assertEquals("13800138000", ((EditText) activity.findViewById(R.id.number_textview)).getText().toString());

		// Saving with the same contacts_id changes that contact, so the provider still holds a
		// single row.
		save(intent, "张三丰", "13800138001");
		assertEquals(Arrays.asList("张三丰 13800138001"), Contacts.rows());
	}

	@Test
	public void emptyNameOrNumberIsRefused() {
		// A name of only a space counts as no name.
		ContactsEditActivity activity = save(new Intent(), " ", "13900139000");
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.contact_no_name), toastText());

		activity = save(new Intent(), "李四", "");
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.contact_no_number), toastText());
		// Neither refused save reached the provider.
		assertEquals(Collections.emptyList(), Contacts.rows());
	}

	static String toastText() {
		// The toast uses its own layout, so the text is read from its toast_textview.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview)).getText().toString();
	}
}
