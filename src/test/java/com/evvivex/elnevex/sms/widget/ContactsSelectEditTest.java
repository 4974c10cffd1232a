/*
 * Lays out a ContactsSelectEdit holding one number item at 400 pixels wide, with its own left and
 * top at 50 and 20. It checks that the item sits at 0,0, because a child's position is relative to
 * its parent and must not repeat the widget's offset.
 */
package com.evvivex.elnevex.sms.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evvivex.elnevex.sms.ContactEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsSelectEditTest {

	@Test
	public void itemsStartAtTheWidgetsOwnCornerWhereverItSits() {
		ContactsSelectEdit edit = new ContactsSelectEdit(RuntimeEnvironment.getApplication(), null);
		ContactEntry entry = new ContactEntry();
		entry.setNumber("13800000001");
		edit.addItem(entry);
		edit.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Left 50 and top 20 are nonzero, so an item placed with the widget's own offset would
		// read 50 or 20 instead of 0.
		edit.layout(50, 20, 450, 20 + edit.getMeasuredHeight());
		View item = edit.getChildAt(0);
		assertEquals(0, item.getLeft());
		assertEquals(0, item.getTop());
	}
}
