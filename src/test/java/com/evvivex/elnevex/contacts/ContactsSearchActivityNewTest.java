/*
 * Robolectric tests for the newer contact search screen. Contacts are grouped under letter headers
 * in the order B, L, Z, with names made of digits collected under a trailing "#" header. Typing in
 * the edit field narrows the rows while keeping each remaining contact's header. Touching the side
 * index bar shows the letter in a hint and scrolls the list to that letter's header, counted
 * within whatever rows are shown. setUp adds four contacts before each test, and two of the tests
 * add four more number-named contacts.
 */
package com.evvivex.elnevex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.HostStubs;

@RunWith(RobolectricTestRunner.class)
public class ContactsSearchActivityNewTest {

	@Before
	public void setUp() {
		HostStubs.register();
		Contacts.add("张三", "13800138000", null);
		Contacts.add("李四", "13900139000", null);
		Contacts.add("Bob", "5550100", null);
		Contacts.add("110", "110", null);
	}

	/**
	 * setup() takes the activity through create, start and resume before it is returned, so its
	 * list and views already exist when a test reads them.
	 */
	private static ContactsSearchActivityNew start(Intent intent) {
		return Robolectric.buildActivity(ContactsSearchActivityNew.class, intent).setup().get();
	}

	/** Each row's text: a header's letter or an entry's name. */
	private static List<String> shown(ContactsSearchActivityNew activity) {
		ListView list = activity.findViewById(R.id.listView);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position. The cast
			// holds only because header rows and contact rows are both plain TextViews.
			View row = list.getAdapter().getView(i, null, list);
			shown.add(((TextView) row).getText().toString());
		}
		return shown;
	}

	@Test
	public void lettersHeadTheirContactsAndTheIndexBarJumpsToThem() {
		// These contacts are named by digits only, so they all join the "#" group after 110.
		for (String number : new String[] { "112", "119", "120", "122" }) {
			Contacts.add(number, number, null);
		}
		ContactsSearchActivityNew activity = start(new Intent());
		// The twelve rows are 8 contacts plus 4 headers. Letter groups come first in order, and
		// "#" comes last even though digits sort before letters.
		assertEquals(Arrays.asList("B", "Bob", "L", "李四", "Z", "张三", "#", "110", "112", "119", "120", "122"),
				shown(activity));

		// The focus change is triggered by hand; the bar's child count is checked only after it.
		activity.onWindowFocusChanged(true);
		LinearLayout bar = activity.findViewById(R.id.layout);
		assertEquals(27, bar.getChildCount());
		// Runs queued main-looper work before child positions are read with getTop.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		float l = bar.getChildAt(11).getTop() + 1;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, l, 0));
		TextView hint = activity.findViewById(R.id.tv);
		assertEquals("L", hint.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
		// Idles the looper again so the list's scroll runs. Position 2 is the "L" header, after
		// "B" and "Bob".
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getFirstVisiblePosition());
	}

	@Test
	public void filtersByNamePinyinOrNumber() {
		ContactsSearchActivityNew activity = start(new Intent());
		EditText edit = activity.findViewById(R.id.edit);
		edit.setText("李");
		// Matching by the Chinese name keeps the contact together with its "L" header.
		assertEquals(Arrays.asList("L", "李四"), shown(activity));
		// "zh" matches only the Z contact, through the pinyin spelling of its name.
		edit.setText("zh");
		assertEquals(Arrays.asList("Z", "张三"), shown(activity));
		// "139" is the start of the L contact's number, 13900139000, and not of the Z contact's
		// 13800138000.
		edit.setText("139");
		assertEquals(Arrays.asList("L", "李四"), shown(activity));
		edit.setText("");
		// Clearing the filter brings back all 8 rows: 4 contacts and 4 headers.
		assertEquals(8, shown(activity).size());
	}

	@Test
	public void aPickerNamingNoCellClosesOnATap() {
		Robolectric.buildActivity(com.evvivex.elnevex.ElneVex.class).setup();
		// The intent sets need_add_to_workspace and carries no other extras.
		ContactsSearchActivityNew activity = start(new Intent().putExtra("need_add_to_workspace", true));
		ListView list = activity.findViewById(R.id.listView);
		// Row 0 is the "B" header, so row 1 is the first contact row.
		list.getAdapter().getView(1, null, list).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theIndexBarJumpsWithinTheFilteredRows() {
		for (String number : new String[] { "112", "119", "120", "122" }) {
			Contacts.add(number, number, null);
		}
		ContactsSearchActivityNew activity = start(new Intent());
		((EditText) activity.findViewById(R.id.edit)).setText("1");
		assertEquals(Arrays.asList("L", "李四", "Z", "张三", "#", "110", "112", "119", "120", "122"), shown(activity));
		activity.onWindowFocusChanged(true);
		LinearLayout bar = activity.findViewById(R.id.layout);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Child 25 is touched here. In the filtered rows "L" sits at 0, "李四" at 1 and "Z" at 2.
		float z = bar.getChildAt(25).getTop() + 1;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, z, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Position 2 is the "Z" header within the filtered rows. In the unfiltered list that
		// header would be at position 4.
		assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getFirstVisiblePosition());
	}
}
