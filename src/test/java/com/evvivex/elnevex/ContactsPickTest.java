/*
 * Checks that an empty contact cell on the home is filled through either contact picker. setUp
 * clears the shared singletons, adds one contact, builds the home, taps its empty contact cell and
 * keeps the intent that tap started. Each test builds a picker activity from that intent, picks
 * the contact, and expects the same home instance to show the contact's name on a cell. The search
 * picker test also reads back the stored cell row and the record table.
 */
package com.evvivex.elnevex;

import static com.evvivex.elnevex.HomeTestSupport.app;
import static com.evvivex.elnevex.HomeTestSupport.cell;
import static com.evvivex.elnevex.HomeTestSupport.home;
import static com.evvivex.elnevex.HomeTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.evvivex.elnevex.contacts.Contacts;
import com.evvivex.elnevex.contacts.ContactsListActivity;
import com.evvivex.elnevex.contacts.ContactsSearchActivityNew;
import com.evvivex.elnevex.provider.ProviderUris;
import com.evvivex.elnevex.util.RecordManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** An empty contact cell of the home gets its contact from the contact pickers. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPickTest {
	private ElneVex launcher;
	/**
	 * The intent the empty cell started. It carries the cell's data, such as the cell_info extra
	 * read below, so both pickers are built from it rather than from a new intent.
	 */
	private Intent picker;

	@Before
	public void setUp() throws Exception {
		// This must run before the contact is added and the home is built, so nothing is left over
		// from an earlier test.
		HomeTestSupport.start();
		Contacts.add("张三", "13800138000", null);
		launcher = home();
		cell(launcher, "添加联系人").performClick();
		picker = started(launcher);
	}

	@Test
	public void theChosenContactGoesOnTheCell() throws Exception {
		ContactsListActivity list = Robolectric.buildActivity(ContactsListActivity.class, picker).setup().get();
		Contacts.settle();
		// Position 0 is the one contact added in setUp.
		Shadows.shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
		assertTrue(list.isFinishing());
		assertNotNull(cell(launcher, "张三"));
	}

	@Test
	public void theSearchPickerAlsoRecordsItAndKeepsItForTheCell() {
		int[] cellInfo = picker.getIntArrayExtra("cell_info");
		ContactsSearchActivityNew search = Robolectric.buildActivity(ContactsSearchActivityNew.class,
				new Intent(picker).setClass(app(), ContactsSearchActivityNew.class)).setup().get();
		ListView list = search.findViewById(com.android.launcher5.elnevex.R.id.listView);
		// The row view is made straight from the adapter and clicked. That means the row's own
		// click listener does the pick, not the list's item listener.
		list.getAdapter().getView(1, null, list).performClick();
		assertTrue(search.isFinishing());
		assertNotNull(cell(launcher, "张三"));

		Cursor c = app().getContentResolver().query(ProviderUris.DeskItemColumns.SIM_CONTENT_URI,
				new String[] { "name", "number" }, "position = ?", new String[] { "" + cellInfo[2] }, null);
		assertTrue(c.moveToFirst());
		assertEquals("张三 13800138000", c.getString(0) + " " + c.getString(1));
		c.close();
		c = RecordManager.getInstance(app()).getReadableDatabase().query("record", new String[] { "content" },
				"type = 'ContactsShortcutAction'", null, null, null, "_id");
		// This counts every ContactsShortcutAction row in the record table; the test expects
		// exactly two after this single pick.
		assertEquals(2, c.getCount());
		c.close();
	}
}
