/*
 * Walks the older two-step contact flow in one test. The index screen lists one row per letter
 * that has contacts. Tapping a letter starts ContactsFilterListActivity with that letter in
 * "filter_key". Tapping a contact there starts an activity whose "contacts_id" extra is the id
 * that Contacts.add returned.
 */
package com.evvivex.elnevex.contacts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.HostStubs;

@RunWith(RobolectricTestRunner.class)
public class ContactsSearchActivityTest {

	@Test
	public void aLetterListsTheContactsUnderIt() {
		HostStubs.register();
		Contacts.add("张三", "13800138000", null);
		// The id returned for this contact is kept so the final click can be checked against it.
		String zhao = Contacts.add("赵六", "13600136000", null);
		Contacts.add("李四", "13900139000", null);
		ContactsSearchActivity index = Robolectric.buildActivity(ContactsSearchActivity.class).setup().get();
		ListView letters = index.findViewById(android.R.id.list);
		// Three contacts give only two letter rows, because both Z contacts share one row.
		assertEquals(2, letters.getAdapter().getCount());
		TextView z = Contacts.row(letters, 1).findViewById(R.id.pinyin_view);
		assertEquals("Z", z.getText().toString());

		// Clicking position 1, the "Z" row, records the filter intent instead of starting the
		// screen. The test then builds that screen itself from the recorded intent.
		Shadows.shadowOf(letters).performItemClick(1);
		Intent filter = Shadows.shadowOf(index).getNextStartedActivity();
		assertEquals("Z", filter.getStringExtra("filter_key"));

		ContactsFilterListActivity activity = Robolectric.buildActivity(ContactsFilterListActivity.class, filter).setup().get();
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// The filter screen shows two rows, and row 1 is the contact whose id was kept.
		assertEquals("赵六", ((TextView) Contacts.row(list, 1)).getText().toString());
		Shadows.shadowOf(list).performItemClick(1);
		assertEquals(zhao, Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("contacts_id"));
	}
}
