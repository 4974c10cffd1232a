package com.evvivex.elnevex.sms;

import static com.evvivex.elnevex.sms.SmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsItem;
import com.evvivex.elnevex.sms.widget.ContactsSelectGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectionTest {

	@Test
	public void aTickedContactCanBeUntickedAndLeavesThePickedGrid() throws Exception {
		start();
		contact("张三", "13800000001");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ContactsSelectGrid grid = new ContactsSelectGrid(activity, null);
		grid.setAdapter(new ContactsAdapter2(activity));
		final List<String> events = new ArrayList<String>();
		ContactSelectAdapter adapter = new ContactSelectAdapter(activity);
		adapter.setSelectChangeListener(new SelectChangeListener() {
			public void onItemSelected(ContactsItem item) {
				events.add("+" + item.getName());
				grid.addItem(item);
			}

			public void onItemDeselected(ContactsItem item) {
				events.add("-" + item.getName());
				grid.removeItem(item);
			}
		});
		View row = adapter.getView(0, null, null);

		adapter.onItemClick(null, row, 0, 0);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("张三", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
		adapter.onItemClick(null, row, 0, 0);
		assertEquals("[+张三, -张三]", events.toString());
		assertFalse(((CheckBox) row.findViewById(R.id.item_cb)).isChecked());
		assertEquals(0, grid.getAdapter().getCount());

		adapter.onItemClick(null, row, 0, 0);
		grid.performItemClick(null, 0, 0);
		assertEquals(0, grid.getAdapter().getCount());
	}
}
