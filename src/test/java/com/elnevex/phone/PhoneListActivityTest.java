/*
 * Tests of the call-log screen against Robolectric's call-log provider. Rows are inserted with
 * addCall, the activity loads them on background threads in pages, and settle() alternates looper
 * time with real sleeps until results arrive. The tests cover paging by 20, row text and icons,
 * marking missed calls read, opening a contact, the call key, deleting from the menu, and that no
 * cursor from markCallsAsRead is left open. The DeviceAsyncQueryHandler shadow makes query
 * callbacks arrive through the handler's looper, as they do on a device.
 */
package com.elnevex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsActionActivity;
import com.evvivex.elnevex.contacts.ContactsItem;
import com.evvivex.elnevex.contacts.ContactsManager;
import com.evvivex.elnevex.speech.SpeechManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.HostStubs;

/**
 * Installs the empty shadow for every test in the class, in place of Robolectric's default one for
 * AsyncQueryHandler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneListActivityTest.DeviceAsyncQueryHandler.class)
public class PhoneListActivityTest {

	/**
	 * Robolectric's own AsyncQueryHandler shadow answers on the thread that starts the query; this
	 * empty one lets the framework's class run as on the device, which answers on the handler's.
	 */
	@Implements(AsyncQueryHandler.class)
	public static class DeviceAsyncQueryHandler {
	}

	/**
	 * One timestamp per test, so call dates relative to it sort predictably and formatCallTime is
	 * given the same value the rows were made from.
	 */
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		HostStubs.register();
		// A fresh speech engine per test, so that the test reads what this one speaks.
		ReflectionHelpers.setStaticField(SpeechManager.class, "instance", null);
	}

	/**
	 * Inserts straight into the call-log provider; isNew fills the NEW column, where 1 marks an
	 * unread missed call.
	 */
	static void addCall(String number, long date, int type, int isNew, String cachedName) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, number);
		values.put(Calls.DATE, date);
		values.put(Calls.TYPE, type);
		values.put(Calls.NEW, isNew);
		values.put(Calls.CACHED_NAME, cachedName);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, values);
	}

	/**
	 * A null selection counts every row.
	 */
	static int count(String selection) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Calls.CONTENT_URI, null, selection, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/** Lets the loading threads and the main looper finish. */
	static void settle() throws InterruptedException {
		// Fifteen rounds of 100 ms looper time and a 20 ms real sleep. That gives 1.5 s of looper
		// clock and about 0.3 s of wall time, enough for work that passes between background
		// threads and the looper several times.
		for (int i = 0; i < 15; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private PhoneListActivity start() throws InterruptedException {
		PhoneListActivity activity = Robolectric.buildActivity(PhoneListActivity.class).setup().get();
		settle();
		return activity;
	}

	private static View row(ListView list, int position) {
		// ListView children exist only after populateItems. getChildAt counts from the first
		// visible row, so the adapter position is shifted by getFirstVisiblePosition.
		Shadows.shadowOf(list).populateItems();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void scrollToEnd(ListView list) throws InterruptedException {
		// Selecting the last item and reporting an idle scroll state is what asks the activity for
		// the next page; settle then waits for that page to load.
		list.setSelection(list.getCount() - 1);
		Shadows.shadowOf(list).populateItems();
		Shadows.shadowOf(list).getOnScrollListener()
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Adds 25 calls: a contact's incoming call, a new missed call and 23 outgoing ones. */
	private void addCalls() {
		// Dates are 1 minute ago for the contact's call, 2 minutes ago for the missed call, and 2
		// to 24 days ago for the outgoing ones. So, newest first, the contact's call is row 0 and
		// the missed call row 1.
		ContactsItem contact = new ContactsItem();
		contact.setName("张三");
		contact.setPhone("13800138000");
		ContactsManager.getInstance(RuntimeEnvironment.getApplication()).addContact(contact);
		addCall("13800138000", now - 60000, Calls.INCOMING_TYPE, 0, "张三");
		addCall("10086", now - 120000, Calls.MISSED_TYPE, 1, null);
		// i runs from 0 to 22, giving numbers 13900000010 to 13900000032 dated now minus 2 to 24
		// days.
		for (int i = 0; i < 23; i++) {
			addCall("139000000" + (10 + i), now - 86400000L * (i + 2), Calls.OUTGOING_TYPE, 0, null);
		}
	}

	@Test
	public void listsTheCallsByPagesOpensAContactAndTheDialPad() throws Exception {
		addCalls();
		PhoneListActivity activity = start();
		ListView list = activity.findViewById(R.id.listview);
		// Only the first page, 20 of the 25 calls, is shown at the start.
		assertEquals(20, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("张三", text(first, R.id.text_record_name));
		assertEquals(PhoneListActivity.formatCallTime(now - 60000), text(first, R.id.text_record_time));
		View missed = row(list, 1);
		assertEquals("10086", text(missed, R.id.text_record_name));
		assertEquals(R.drawable.phone_list_missed_ico, Shadows.shadowOf(
				((ImageView) missed.findViewById(R.id.image_outgo_ico)).getDrawable()).getCreatedFromResId());
		// Opening the list marks the unread missed call as read, so no row of type 3 with NEW = 1
		// remains.
		assertEquals(0, count(Calls.TYPE + " = 3 AND " + Calls.NEW + " = 1"));

		// Scrolling to the end loads the next page; once all are loaded, it says so.
		scrollToEnd(list);
		// The first scroll brings in the last 5 calls. The second scroll finds nothing more and
		// shows the "all loaded" toast.
		assertEquals(25, list.getAdapter().getCount());
		scrollToEnd(list);
		assertEquals("已加载全部", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.toast_textview)).getText().toString());

		list.performItemClick(row(list, 0), 0, 0);
		Intent contact = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsActionActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals("13800138000", contact.getStringExtra("number"));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The tap also speaks the contact's name.
		assertEquals("张三", Shadows.shadowOf(tts).getLastSpokenText());

		activity.findViewById(R.id.layout_dial).performClick();
		Intent dial = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(DialActivity.class.getName(), dial.getComponent().getClassName());
	}

	@Test
	public void aTapSpeaksTheNameOfAContactSavedAfterTheCall() throws Exception {
		// The call is stored with no cached name and the contact is saved afterwards. So the
		// spoken name has to come from a contacts lookup at tap time, not from CACHED_NAME.
		addCall("13800138000", now, Calls.INCOMING_TYPE, 0, null);
		ContactsItem contact = new ContactsItem();
		contact.setName("张三");
		contact.setPhone("13800138000");
		ContactsManager.getInstance(RuntimeEnvironment.getApplication()).addContact(contact);
		ListView list = start().findViewById(R.id.listview);
		list.performItemClick(row(list, 0), 0, 0);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("张三", Shadows.shadowOf(tts).getLastSpokenText());
	}

	private static void menuItem(PhoneListActivity activity, int position) {
		activity.findViewById(R.id.image_topbar_menu).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_menu);
		Shadows.shadowOf(menu).populateItems();
		menu.getChildAt(position).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theMenuDeletesTheSelectedCallsOrAllAfterConfirming() throws Exception {
		addCalls();
		PhoneListActivity activity = start();
		ListView list = activity.findViewById(R.id.listview);

		// Menu item 0 enters selection mode, which shows the delete bar.
		menuItem(activity, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_delete_conv).getVisibility());
		// Selects row 0 and row 1: the contact's call and the missed call.
		list.performItemClick(row(list, 0), 0, 0);
		list.performItemClick(row(list, 1), 1, 1);
		activity.findViewById(R.id.layout_delete_conv).performClick();
		settle();
		// 25 minus 2 leaves 23 calls. The list reloads its first page of 20, and the dial bar is
		// shown again.
		assertEquals(23, count(null));
		assertEquals(0, count(Calls.NUMBER + " IN ('13800138000', '10086')"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_dial).getVisibility());
		assertEquals(20, list.getAdapter().getCount());

		// Menu item 1 asks for confirmation, and btn_sure then clears the whole log.
		menuItem(activity, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		settle();
		assertEquals(0, count(null));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void theCallKeyDialsTheSelectedCallOncePerPress() throws Exception {
		addCall("10086", now, Calls.INCOMING_TYPE, 0, null);
		PhoneListActivity activity = start();
		ListView list = activity.findViewById(R.id.listview);
		list.requestFocus();
		// Down and up of KEYCODE_CALL make one press; the null from the second
		// getNextStartedActivity shows that only one call was started.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CALL));
		Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void markingMissedCallsReadLeavesNoQueryOpen() throws Exception {
		addCall("10086", now, Calls.MISSED_TYPE, 1, null);
		start();
		// Several rounds of GC and finalization, so that any cursor left unclosed is finalized and
		// CloseGuard records where it was opened.
		for (int i = 0; i < 3; i++) {
			System.gc();
			System.runFinalization();
		}
		// Only a leak whose opening stack passes through markCallsAsRead fails the test; leaks
		// from elsewhere are ignored.
		for (Throwable leak : ShadowCloseGuard.getErrors()) {
			for (StackTraceElement frame : leak.getStackTrace()) {
				assertNotEquals("markCallsAsRead", frame.getMethodName());
			}
		}
	}
}
