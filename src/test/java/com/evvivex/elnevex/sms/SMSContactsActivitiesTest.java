/*
 * Tests the SMS recipient screens. SMSContactsAddActivity receives already-picked entries in the
 * "phone" extra and lists contacts in pinyin order, filtered by the edit field. Tapping a row's
 * rl_add toggles that contact. The add button returns code 1100 with the picked entries.
 * SMSContactsDelActivity removes recipients and hands the rest back to SMSWriteActivity2, and the
 * tests check that this survives the delete screen being recreated. setUp prepares the support
 * state and adds three contacts.
 */
package com.evvivex.elnevex.sms;

import static com.evvivex.elnevex.sms.SmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSContactsActivitiesTest {

	@Before
	public void setUp() throws Exception {
		start();
		contact("张三", "13800000001");
		contact("李四", "13800000002");
		contact("Bob", "13800000003");
	}

	/**
	 * An entry holding only a number, as if typed in by hand. Its display name comes back as that
	 * number.
	 */
	private static ContactEntry typed(String number) {
		ContactEntry entry = new ContactEntry();
		entry.setNumber(number);
		return entry;
	}

	private static SMSContactsAddActivity pick(ContactEntry... picked) {
		Intent intent = new Intent(app(), SMSContactsAddActivity.class)
				.putExtra("phone", new ArrayList<ContactEntry>(Arrays.asList(picked)));
		return Robolectric.buildActivity(SMSContactsAddActivity.class, intent).setup().get();
	}

	private static List<String> shown(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.add_contact))
					.getText().toString());
		}
		return names;
	}

	private static void tap(ListView list, int position) {
		// Clicks the row's rl_add view, which ticks or unticks that contact.
		list.getAdapter().getView(position, null, list).findViewById(R.id.rl_add).performClick();
	}

	private static List<String> returned(SMSContactsAddActivity activity) {
		activity.findViewById(R.id.btn_add).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(1100, shadow.getResultCode());
		List<String> names = new ArrayList<String>();
		for (ContactEntry entry : (List<ContactEntry>) shadow.getResultIntent().getSerializableExtra("phone")) {
			names.add(entry.getDisplayName());
		}
		return names;
	}

	@Test
	public void picksFromThePinyinOrderedFilteredContacts() {
		SMSContactsAddActivity activity = pick(typed("13900000009"));
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The three contacts are listed in pinyin order: Bob, then the L name, then the Z name.
		assertEquals(Arrays.asList("Bob", "李四", "张三"), shown(list));
		((EditText) activity.findViewById(R.id.edit)).setText("zh");
		assertEquals(Arrays.asList("张三"), shown(list));
		((EditText) activity.findViewById(R.id.edit)).setText("");
		// With the filter cleared, row 1 is the L contact again.
		tap(list, 1);
		// The typed entry stays first, and the contact tapped after it follows.
		assertEquals(Arrays.asList("13900000009", "李四"), returned(activity));
	}

	@Test
	public void theHashRowShowsItsKeyAndIsNoRecipientAndUntickingAContactTakesItOut() {
		contact("110", "110");
		SMSContactsAddActivity activity = pick(typed("13900000009"), typed("13800000001"));
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The "#" row sits between the lettered contacts and the contact named 110.
		assertEquals(Arrays.asList("Bob", "李四", "张三", "#", "110"), shown(list));
		// Tapping the "#" row adds no one.
		tap(list, 3);
		tap(list, 2);
		// The second tap on row 2 unticks the Z contact, so the result holds just the two typed
		// entries, listed by number.
		tap(list, 2);
		assertEquals(Arrays.asList("13900000009", "13800000001"), returned(activity));
	}

	@Test
	public void removedRecipientsLeaveTheWriteScreen() {
		SMSWriteActivity2 write = Robolectric.buildActivity(SMSWriteActivity2.class).setup().get();
		write.findViewById(R.id.contacts_btn).performClick();
		Intent add = shadowOf(write).getNextStartedActivity();
		SMSContactsAddActivity activity = Robolectric.buildActivity(SMSContactsAddActivity.class, add).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Rows 0 and 2 are Bob and the Z contact.
		tap(list, 0);
		tap(list, 2);
		activity.findViewById(R.id.btn_add).performClick();
		// Hands the add screen's result to the write screen, as a real activity result would.
		shadowOf(write).receiveResult(add, 1100, shadowOf(activity).getResultIntent());

		write.findViewById(R.id.list_textview).performClick();
		Intent del = shadowOf(write).getNextStartedActivity();
		SMSContactsDelActivity delete = Robolectric.buildActivity(SMSContactsDelActivity.class, del).setup().get();
		ListView picked = (ListView) delete.findViewById(android.R.id.list);
		assertEquals(2, picked.getAdapter().getCount());
		// Removing row 0, Bob, leaves only the Z contact.
		picked.performItemClick(null, 0, 0);
		delete.findViewById(R.id.btn_done).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recipient names are shown each followed by a comma.
		assertEquals("张三,", ((TextView) write.findViewById(R.id.list_textview)).getText().toString());
	}

	@Test
	public void theRecipientsLeftOutliveARotationAndGoBackToTheWriteScreen() {
		// Both numbers belong to contacts, so the write screen starts with two named recipients.
		SMSWriteActivity2 write = Robolectric.buildActivity(SMSWriteActivity2.class,
				new Intent(app(), SMSWriteActivity2.class).putExtra("number", "13800000001,13800000002")).setup().get();
		write.findViewById(R.id.list_textview).performClick();
		ActivityController<SMSContactsDelActivity> delete = Robolectric.buildActivity(SMSContactsDelActivity.class,
				shadowOf(write).getNextStartedActivity()).setup();
		((ListView) delete.get().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// recreate() destroys the delete screen and builds it again, and the row removed before it
		// stays removed.
		delete.recreate();
		assertEquals(1, ((ListView) delete.get().findViewById(android.R.id.list)).getAdapter().getCount());
		delete.get().findViewById(R.id.btn_done).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李四,", ((TextView) write.findViewById(R.id.list_textview)).getText().toString());
	}
}
