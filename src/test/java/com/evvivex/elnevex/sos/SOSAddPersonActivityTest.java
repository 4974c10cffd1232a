/*
 * Drives the emergency contacts screen through its dialogs and through the contact picker and
 * editor it starts, feeding their results back by hand. It then checks what ends up in
 * sosnumber.db, in the preferences and in the list. Rows added through the call button are stored
 * with mode 1, and rows added through the message button with mode 0. At most one call contact and
 * five message contacts are accepted, and a repeated message number is refused. start() must run
 * before any click, since it waits for the screen's loading thread and then delivers what that
 * thread posted.
 */
package com.evvivex.elnevex.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsEditActivity;
import com.evvivex.elnevex.contacts.ContactsItem;
import com.evvivex.elnevex.contacts.ContactsManager;
import com.evvivex.elnevex.contacts.ContactsSearchActivityNew;
import com.evvivex.elnevex.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.HostStubs;

@RunWith(RobolectricTestRunner.class)
public class SOSAddPersonActivityTest {

	/**
	 * Set by start(), so every test calls start() before touching it.
	 */
	private SOSAddPersonActivity activity;

	@Before
	public void setUp() {
		HostStubs.register();
	}

	private void start() throws InterruptedException {
		activity = Robolectric.buildActivity(SOSAddPersonActivity.class).setup().get();
		// The screen loads its rows on a thread of its own and posts them back.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Picks the threads whose class name starts with the activity's name, which takes in
			// its nested and anonymous Thread subclasses. join waits for each one to end.
			if (thread.getClass().getName().startsWith(SOSAddPersonActivity.class.getName())) {
				thread.join();
			}
		}
		// The loaded rows arrive as main-looper messages, so nothing is listed until this idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks an add button and then a button of the dialog it opens; returns the started picker. */
	private Intent openPicker(int addButton, int dialogButton) {
		activity.findViewById(addButton).performClick();
		// The add button opens a dialog, and the dialog button chosen here decides what is
		// started. In these tests btn_dialog_add starts the contacts search and btn_dialog_new
		// starts the editor.
		ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Types a contact in the contacts editor that the screen starts, and hands its result back. */
	private void typeContact(int addButton, String name, String number) {
		Intent started = openPicker(addButton, R.id.btn_dialog_new);
		// The editor is built from the exact intent the screen started, so it sees the same extras
		// the screen set.
		ContactsEditActivity edit = Robolectric.buildActivity(ContactsEditActivity.class, started)
				.setup().get();
		((EditText) edit.findViewById(R.id.name_textview)).setText(name);
		((EditText) edit.findViewById(R.id.number_textview)).setText(number);
		edit.findViewById(R.id.btn_ok).performClick();
		// The editor's result code and intent are handed to the screen by hand, together with the
		// intent it started, so the screen can match the result to its request.
		shadowOf(activity).receiveResult(started, shadowOf(edit).getResultCode(),
				shadowOf(edit).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rows of sosnumber.db as "name/phone/mode". */
	private List<String> storedRows() {
		// Opens the screen's database read-only by its path, so the check sees the rows as stored
		// rather than as listed.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				activity.getDatabasePath("sosnumber.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select name, phone, mode from sosnumbertb order by _id", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getInt(2));
		}
		c.close();
		db.close();
		return rows;
	}

	private static String latestToast() {
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(R.id.toast_textview)).getText().toString();
	}

	@Test
	public void keepsACallContactPickedFromContactsAndATypedSmsContact() throws Exception {
		ContactsItem zhang = new ContactsItem();
		zhang.setName("张三");
		zhang.setPhone("13800000001");
		// The contact must exist before start() so that the picker can list it.
		ContactsManager.getInstance(RuntimeEnvironment.getApplication()).insertContactBatch(zhang);
		start();

		Intent started = openPicker(R.id.btn_new_call, R.id.btn_dialog_add);
		assertEquals(ContactsSearchActivityNew.class.getName(), started.getComponent().getClassName());
		ContactsSearchActivityNew picker = Robolectric.buildActivity(ContactsSearchActivityNew.class,
				started).setup().get();
		ListView contacts = (ListView) picker.findViewById(R.id.listView);
		ListAdapter adapter = contacts.getAdapter();
		// Scans the picker's rows for the contact's name instead of relying on a position, and
		// clicks that row, which sets the picker's result.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, contacts);
			TextView name = (TextView) row.findViewById(R.id.itemTv);
			if (name != null && "张三".equals(name.getText().toString())) {
				row.performClick();
			}
		}
		shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		typeContact(R.id.btn_new_msg, "李四", "13800000002");

		// The call contact comes first with mode 1, then the message contact with mode 0, in
		// insertion order.
		assertEquals(List.of("张三/13800000001/1", "李四/13800000002/0"), storedRows());
		// Adding a call contact also records it in the preferences: hascallnumber becomes true and
		// callnumber holds its number.
		assertTrue(PreferenceUtil.getBoolean(activity, "hascallnumber", false));
		assertEquals("13800000001", PreferenceUtil.getString(activity, "callnumber", null));
		ListView list = (ListView) activity.findViewById(R.id.lv_person);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void keepsTheEditedSmsTemplate() throws Exception {
		start();
		activity.findViewById(R.id.btn_msg_template).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_et_msg)).setText("我摔倒了，请来帮我 ");
		dialog.findViewById(R.id.dialog_btn_save).performClick();

		assertEquals("我摔倒了，请来帮我", PreferenceUtil.getString(activity, "smstemplate", null));
		activity.findViewById(R.id.btn_msg_template).performClick();
		EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_et_msg);
		assertEquals("我摔倒了，请来帮我", edit.getText().toString());
	}

	@Test
	public void refusesADuplicateSmsNumberASecondCallContactAndASixthSmsContact() throws Exception {
		start();
		typeContact(R.id.btn_new_call, "王五", "13800000003");
		typeContact(R.id.btn_new_msg, "李四", "13800000002");
		// The same number a second time is refused with a toast and adds no row.
		typeContact(R.id.btn_new_msg, "李四", "13800000002");
		assertEquals("已有该短信联系人", latestToast());
		assertEquals(List.of("王五/13800000003/1", "李四/13800000002/0"), storedRows());
		// smsitemcount counts message contacts only, so the call contact is not included in it.
		assertEquals(1, PreferenceUtil.getInt(activity, "smsitemcount", 0));

		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.btn_new_call).performClick();
		assertEquals("已经有电话联系人", latestToast());
		// The refused click opens no new dialog, since the latest dialog is still the earlier one.
		assertEquals(before, ShadowDialog.getLatestDialog());
		for (int i = 3; i <= 6; i++) {
			// Adds four more message contacts, with numbers ending in 13 to 16, taking the count
			// from 1 to 5.
			typeContact(R.id.btn_new_msg, "联系人" + i, "1380000001" + i);
		}
		assertEquals(5, PreferenceUtil.getInt(activity, "smsitemcount", 0));
		before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.btn_new_msg).performClick();
		assertEquals("已经有五个短信联系人", latestToast());
		assertEquals(before, ShadowDialog.getLatestDialog());
		// One call contact plus five message contacts make six rows, so the sixth message attempt
		// added nothing.
		assertEquals(6, storedRows().size());
	}

	@Test
	public void deletingTheCallContactFreesItsPlace() throws Exception {
		start();
		typeContact(R.id.btn_new_call, "王五", "13800000003");
		ListView list = (ListView) activity.findViewById(R.id.lv_person);
		View row = list.getAdapter().getView(0, null, list);
		// Deletes the only row, which is the call contact, and the idle lets the deletion finish.
		row.findViewById(R.id.btn_item_contact_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(storedRows().isEmpty());
		// Deleting clears both call preferences: hascallnumber reads false against a default of
		// true, and callnumber reads null.
		assertFalse(PreferenceUtil.getBoolean(activity, "hascallnumber", true));
		assertNull(PreferenceUtil.getString(activity, "callnumber", null));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sos_add).getVisibility());
		Intent started = openPicker(R.id.btn_new_call, R.id.btn_dialog_add);
		// With the place free again, the call add path starts the picker with sos extra 1 instead
		// of refusing.
		assertEquals(1, started.getIntExtra("sos", 0));
	}
}
