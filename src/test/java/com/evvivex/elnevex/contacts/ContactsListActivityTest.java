/*
 * Robolectric tests of ContactsListActivity. setUp stores two contacts: one with an 8x8 photo and
 * one without. It also stores a home cell row that links the first contact's raw id, then opens
 * the list and waits for it to load. Row 0 opens the search page, and rows from 1 on are contacts
 * in the provider's sort order. The tests cover taps, the call key, closing the photo stream, and
 * refreshes and deletes that run on a worker but change the rows only on the main thread. They
 * also cover single deletes from the long-click menu, batch deletes through marked checkboxes, and
 * the toast and spinner when a delete fails.
 */
package com.evvivex.elnevex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.provider.ProviderUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import stubs.HostStubs;

@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {
	/**
	 * Raw contact id of 张三, as returned by Contacts.add. It is used as the expected extra and to
	 * count home cells.
	 */
	private String zhang;
	private ContactsListActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		HostStubs.register();
		// The photo is what makes row 1's ImageView hold a BitmapDrawable.
		zhang = Contacts.add("张三", "13800138000", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		Contacts.add("李四", "13900139000", null);
		// 张三 on a home cell, as the home keeps it
		ContentValues cell = new ContentValues();
		// The home cell names the contact by its raw contact id in contactid. homeCells counts
		// these rows, so a delete should bring the count to 0.
		cell.put("name", "张三");
		cell.put("position", 0);
		cell.put("contactid", zhang);
		Contacts.app().getContentResolver().insert(ProviderUris.DeskItemColumns.CONTENT_URI, cell);
		activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		list = activity.findViewById(android.R.id.list);
		// Waits for the loader and the photo tasks, so the list already holds three rows when each
		// test starts.
		Contacts.settle();
	}

	private int homeCells() {
		Cursor c = Contacts.app().getContentResolver().query(ProviderUris.DeskItemColumns.CONTENT_URI, null,
				"contactid = ?", new String[] { zhang }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Takes the next captured intent and returns its target class, and fails on null if no
	 * activity was started.
	 */
	private String started() {
		return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsTheContactsAndOpensWhatTheyAskFor() throws Exception {
		View first = Contacts.row(list, 1);
		// Settling after laying out the row lets the photo task set the image on that row.
		Contacts.settle();
		assertEquals("张三", ((TextView) first.findViewById(R.id.name_textview)).getText().toString());
		assertEquals("13800138000", ((TextView) first.findViewById(R.id.number_textview)).getText().toString());
		assertTrue(((ImageView) first.findViewById(R.id.imageview)).getDrawable() instanceof BitmapDrawable);
		assertEquals("李四", ((TextView) Contacts.row(list, 2).findViewById(R.id.name_textview)).getText().toString());

		Shadows.shadowOf(list).performItemClick(1);
		Intent action = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsActionActivity.class.getName(), action.getComponent().getClassName());
		assertEquals(zhang, action.getStringExtra("contacts_id"));
		// Position 0 is the search row rather than a contact.
		Shadows.shadowOf(list).performItemClick(0);
		assertEquals(ContactsSearchActivityNew.class.getName(), started());
		activity.findViewById(R.id.ll_contacts_bottom).performClick();
		assertEquals(ContactsEditActivity.class.getName(), started());

		// The call key works on a phone's keys: out of touch mode, with the list focused.
		new Instrumentation().setInTouchMode(false);
		list.requestFocus();
		// Selection 2 is 李四, so the call key must dial 李四's number. The null that follows shows
		// that one down and up pair starts exactly one call.
		list.setSelection(2);
		Contacts.settle();
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CALL));
		ShadowActivity shadow = Shadows.shadowOf(activity);
		assertEquals("tel:13900139000", shadow.getNextStartedActivity().getDataString());
		assertEquals(null, shadow.getNextStartedActivity());
	}

	@Test
	public void aRowsPhotoStreamIsClosedOnceRead() throws Exception {
		// A one-element array so that the anonymous stream can record its close.
		final boolean[] closed = { false };
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Serves a PNG at 张三's display-photo URI, and close only sets the flag.
		Shadows.shadowOf(activity.getContentResolver()).registerInputStream(
				Uri.parse("content://com.android.contacts/raw_contacts/" + zhang + "/display-photo"),
				new ByteArrayInputStream(png.toByteArray()) {
					@Override
					public void close() {
						closed[0] = true;
					}
				});
		// Calling getView directly starts the photo load for row 1.
		list.getAdapter().getView(1, null, list);
		Contacts.settle();
		assertTrue(closed[0]);
	}

	@Test
	public void aRefreshChangesTheRowsOnTheMainThreadOnly() throws Exception {
		Contacts.add("王五", "13700137000", null);
		((ContactsListAdapter) list.getAdapter()).refreshContacts();
		// the load runs on the worker; the rows the screen reads change only on its main thread
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		Thread.sleep(500);
		assertEquals(3, list.getAdapter().getCount());
		Contacts.settle();
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void aPickerNamingNoCellClosesOnATap() throws Exception {
		// The home activity is set up first. The picker intent asks to add to the workspace but
		// names no cell, so tapping row 0 closes it.
		Robolectric.buildActivity(com.evvivex.elnevex.ElneVex.class).setup();
		ContactsListActivity picker = Robolectric.buildActivity(ContactsListActivity.class,
				new Intent().putExtra("need_add_to_workspace", true)).setup().get();
		Contacts.settle();
		Shadows.shadowOf((ListView) picker.findViewById(android.R.id.list)).performItemClick(0);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void deletesOneAfterConfirmation() throws Exception {
		chooseDeleteOnFirstContact();
		ContactsActionActivityTest.confirm();
		assertEquals(Arrays.asList("李四 13900139000"), Contacts.rows());
		// A single delete also removes 张三's home cell, and after settling the list holds the
		// search row and 李四.
		assertEquals(0, homeCells());
		Contacts.settle();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void deletesTheContactPickedEvenIfARefreshMovedItsRow() throws Exception {
		chooseDeleteOnFirstContact();
		// Alice sorts ahead of 张三, so after the refresh row 1 holds Alice. The delete must still
		// remove 张三, the contact chosen before the refresh.
		Contacts.add("Alice", "5550100", null);
		((ContactsListAdapter) list.getAdapter()).refreshContacts();
		Contacts.settle();
		ContactsActionActivityTest.confirm();
		assertEquals(Arrays.asList("Alice 5550100", "李四 13900139000"), Contacts.rows());
	}

	private void chooseDeleteOnFirstContact() {
		// A long click on row 1 opens a popup menu, and item 1 of that menu is the delete entry.
		list.getOnItemLongClickListener().onItemLongClick(list, Contacts.row(list, 1), 1, 1);
		ListView menu = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(android.R.id.list);
		Shadows.shadowOf(menu).performItemClick(1);
	}

	private void batchDeleteAll() throws Exception {
		// The menu dialog's delete button starts the marking mode. Taps on rows 1 and 2 tick their
		// checkboxes, and main_delete_rl asks for confirmation.
		activity.findViewById(R.id.iv_menu).performClick();
		Shadows.shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOn(R.id.btn_dialog_delete);
		Shadows.shadowOf(list).performItemClick(1);
		Shadows.shadowOf(list).performItemClick(2);
		assertTrue(((CheckBox) Contacts.row(list, 2).findViewById(R.id.item_cb)).isChecked());
		activity.findViewById(R.id.main_delete_rl).performClick();
		ContactsActionActivityTest.confirm();
	}

	@Test
	public void deletesTheMarkedOnesAfterConfirmation() throws Exception {
		// with the home on screen, whose contact cells the delete empties
		Robolectric.buildActivity(com.evvivex.elnevex.ElneVex.class).setup();
		batchDeleteAll();
		Contacts.settle();
		assertEquals(Collections.emptyList(), Contacts.rows());
		assertEquals(0, homeCells());
		// Only the search row is left, and the loading spinner is hidden once the delete ends.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
	}

	@Test
	public void aFailedBatchDeleteSaysSoInsteadOfCrashing() throws Exception {
		((ContactsItem) list.getAdapter().getItem(2)).setContactId("sim");
		batchDeleteAll();
		Contacts.settle();
		assertEquals("删除失败，请检查是系统否限制本应用对联系人做相关操作", ContactsEditActivityTest.toastText());
		assertEquals(Arrays.asList("李四 13900139000"), Contacts.rows());
	}

	@Test
	public void aBatchDeleteChangesTheRowsOnTheMainThreadOnly() throws Exception {
		batchDeleteAll();
		// The worker has run, but the adapter still counts three rows until the main looper runs.
		// Settling then makes it 1.
		Thread.sleep(500); // the delete worker, while the main thread waits
		assertEquals(3, list.getAdapter().getCount());
		Contacts.settle();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aFailedBatchDeleteHidesTheSpinner() throws Exception {
		((ContactsItem) list.getAdapter().getItem(2)).setContactId("sim");
		batchDeleteAll();
		Contacts.settle();
		// A failed batch delete must still hide the spinner.
		assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
	}
}
