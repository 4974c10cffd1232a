/*
 * Tests the main SMS list. Messages are grouped into threads, newest first, and each row shows the
 * contact name or the bare number, the message count, the date and the latest body. Tapping a
 * thread speaks the name, opens SMSPersonActivity and marks that thread's messages read. A long
 * press enters edit mode, where deleting only works once this app is the default SMS package;
 * otherwise the screen asks to change the default. setUp stores two messages with a saved contact
 * and one from an unknown number, then lets the support code settle.
 */
package com.evvivex.elnevex.sms;

import static com.evvivex.elnevex.sms.SmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;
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
public class SMSMainActivityTest {

	private SMSMainActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		start();
		contact("张三", "13800000001");
		message("inbox", "13800000001", "你好", NOON - 2000);
		message("sent", "13800000001", "收到", NOON - 1000);
		message("inbox", "13900000002", "晚上见", NOON);
		activity = Robolectric.buildActivity(SMSMainActivity.class).setup().get();
		settle();
		list = (ListView) activity.findViewById(R.id.recent_listview);
	}

	private String row(int position) {
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.number_textview) + text(row, R.id.count_textview) + " "
				+ text(row, R.id.time_textview) + " " + text(row, R.id.message_body);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheThreadsAndATapReadsSpeaksAndOpensTheConversation() throws Exception {
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// The unknown number's single message is the newest, so its thread comes first and is
		// shown by number.
		assertEquals("13900000002(1) 06-15 晚上见", row(0));
		// The contact's thread counts both the received and the sent message, and shows the later
		// body.
		assertEquals("张三(2) 06-15 收到", row(1));

		list.performItemClick(null, 1, 1);
		assertEquals("张三", lastSpoken());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(SMSPersonActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1L, opened.getLongExtra("threadid", 0));
		assertEquals("张三", opened.getStringExtra("title"));
		assertEquals("13800000001", opened.getStringExtra("number"));
		// Waits up to 50 times 20 ms until the first stored message is no longer marked 0. The
		// marking happens off the test thread.
		for (int i = 0; i < 50 && rows().get(0).endsWith(" 0"); i++) {
			Thread.sleep(20);
		}
		// Only the opened thread's two messages switch from 0 to 1; the other thread's message
		// stays 0.
		assertEquals(Arrays.asList("1 13800000001 你好 1", "2 13800000001 收到 1",
				"1 13900000002 晚上见 0"), rows());

		activity.findViewById(R.id.write_sms).performClick();
		assertEquals(SMSWriteActivity2.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aListThatBindsToTheServiceHoldingTheThreadsShowsThem() {
		SMSMainActivity again = Robolectric.buildActivity(SMSMainActivity.class).setup().get();
		settle();
		assertEquals(2, ((ListView) again.findViewById(R.id.recent_listview)).getAdapter().getCount());
		// The second list shows both threads, and its progress bar is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void editModeDeletesTheSelectedThreadsOnlyAsTheDefaultSmsApp() {
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_delete_conv).getVisibility());
		activity.findViewById(R.id.layout_delete_conv).performClick();
		// Without being the default SMS app, the delete asks to change the default, and all 3
		// messages remain.
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT,
				shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(3, rows().size());

		ShadowTelephony.ShadowSms.setDefaultSmsPackage(activity.getPackageName());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		list.performItemClick(null, 0, 0);
		// The long press has already selected row 0, so this click on row 0 deselects it and the
		// click on row 1 selects it. Only the contact's thread is deleted, which the unknown
		// number's row left behind confirms.
		list.performItemClick(null, 1, 1);
		activity.findViewById(R.id.layout_delete_conv).performClick();
		assertEquals(Arrays.asList("1 13900000002 晚上见 0"), rows());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		TextView selectAll = (TextView) activity.findViewById(R.id.text_topbar_menu);
		selectAll.performClick();
		// After select-all the menu label switches to select_none.
		assertEquals(activity.getString(R.string.select_none), selectAll.getText().toString());
		activity.findViewById(R.id.layout_delete_conv).performClick();
		// Settles first so the emptied list and the hidden delete bar are in place before the
		// checks.
		settle();
		assertTrue(rows().isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_delete_conv).getVisibility());
	}
}
