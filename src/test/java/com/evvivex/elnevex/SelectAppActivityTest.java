/*
 * Tests the app list opened from the home's 更多应用 cell. setUp registers three launcher activities
 * and names one of them in a hideapps.xml preset. open builds the home, taps that cell and builds
 * SelectAppActivity from the intent the tap started. The tests read rows straight from the adapter
 * to check order, hiding and exclusions, then drive taps and long presses. Locked by default,
 * nothing is offered; with lock_toggle_setting set false, a dialog puts the app on the home or
 * takes it off, and each change is read back from the record table.
 */
package com.evvivex.elnevex;

import static com.evvivex.elnevex.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.util.PreferenceUtil;
import com.evvivex.elnevex.util.RecordManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SelectAppActivityTest {

	/**
	 * These three fields are set only by open, so each test calls it first.
	 */
	private ElneVex launcher;
	private SelectAppActivity list;
	private ListView listView;

	@Before
	public void setUp() throws Exception {
		start();
		// Registration order is notes, hidden, settings, yet the expected list starts with 设置. The
		// list's order therefore does not follow registration.
		install("org.example.notes", "org.example.notes.Main", "记事本");
		install("org.example.hidden", "org.example.hidden.Main", "隐藏");
		install("com.android.settings", "com.android.settings.Settings", "设置");
		// Written before open builds the home, so the hidden app is already listed in the file
		// when the list loads.
		preset("hideapps.xml", "<apps><hideapp pn=\"org.example.hidden\" cn=\"org.example.hidden.Main\"/></apps>");
	}

	private void install(String pkg, String cls, String label) {
		ComponentName cn = new ComponentName(pkg, cls);
		// addActivityIfNotPresent returns the ActivityInfo, and its nonLocalizedLabel is the name
		// the list shows.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		// A MAIN/LAUNCHER filter makes the activity turn up in a launcher-activity query.
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(cn, filter);
	}

	/** The app list as the home's cell opens it. */
	private void open() {
		launcher = home();
		cell(launcher, "更多应用").performClick();
		list = Robolectric.buildActivity(SelectAppActivity.class, started(launcher)).setup().get();
		listView = (ListView) list.findViewById(R.id.list_app_list);
	}

	/**
	 * Builds a fresh row view from the adapter with no view to reuse; it is not attached to the
	 * list.
	 */
	private View row(int position) {
		return listView.getAdapter().getView(position, null, listView);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			names.add(((TextView) row(i).findViewById(R.id.item_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void listsTopAppsFirstAndLeavesOutHiddenOnesAndATapSpeaksAndStartsTheApp() {
		open();
		assertEquals("[设置, 记事本]", names().toString());
		// The first row, 设置, has its item_image hidden.
		assertEquals(View.GONE, row(0).findViewById(R.id.item_image).getVisibility());

		// Position 1 is 记事本. The tap is expected both to speak its name and to start its
		// component.
		listView.performItemClick(row(1), 1, 1);
		assertEquals("记事本", lastSpoken());
		assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"),
				started(list).getComponent());

		// locked by default: a long press offers nothing
		listView.getOnItemLongClickListener().onItemLongClick(listView, row(1), 1, 1);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void galleryAndCameraAreLeftOut() {
		// Both class names lie under com.evvivex.elnevex although their packages differ. The list
		// still shows only the two apps from setUp.
		install("org.example.gallery", "com.evvivex.elnevex.GalleryActivity", "音乐相册");
		install("org.example.camera", "com.evvivex.elnevex.CameraActivity", "相机");
		open();
		assertEquals("[设置, 记事本]", names().toString());
	}

	@Test
	public void unlockedTheAppIsPutOnTheHomeAndTakenOffAndEachChangeIsRecorded() {
		// The preference is set before open, so the list starts unlocked.
		PreferenceUtil.setBoolean(app(), "lock_toggle_setting", false);
		open();
		listView.getOnItemLongClickListener().onItemLongClick(listView, row(1), 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(list.getString(R.string.insert_to_screen),
				((TextView) dialog.findViewById(R.id.tv_tittle)).getText().toString());
		// Confirming puts the app on the home held from open. The newest record is an IconAction
		// whose content includes the title.
		dialog.findViewById(R.id.btn_sure).performClick();
		assertNotNull(cell(launcher, "记事本"));
		assertEquals("IconAction", lastRecord()[0]);
		assertTrue(lastRecord()[1].contains("记事本"));

		// Clicking item_image on row 1 opens the removal dialog.
		row(1).findViewById(R.id.item_image).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(list.getString(R.string.delete_to_screen),
				((TextView) dialog.findViewById(R.id.tv_tittle)).getText().toString());
		dialog.findViewById(R.id.btn_sure).performClick();
		assertNull(cell(launcher, "记事本"));
		// After removal, the newest record's content no longer includes the title.
		assertFalse(lastRecord()[1].contains("记事本"));
	}

	@Test
	public void unlockedTheReleaseOfALongPressStartsNoApp() {
		PreferenceUtil.setBoolean(app(), "lock_toggle_setting", false);
		open();
		// A child the list has laid out is used here, unlike row(), because the touch events go
		// through the list's own hit testing.
		View row = listView.getChildAt(1);
		// The centre of that row in the list's coordinates.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling for twice the long-press timeout lets the long press fire before the finger is
		// lifted.
		ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		// The UP event keeps the same down time, so it ends the same gesture.
		listView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		// The long press showed its dialog, and the release that followed started nothing.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertNull(started(list));
	}

	/**
	 * Returns the type and content of the newest record by _id. moveToFirst is not checked, so on
	 * an empty table getString throws.
	 */
	private static String[] lastRecord() {
		Cursor c = RecordManager.getInstance(app()).getReadableDatabase()
				.rawQuery("SELECT type, content FROM record ORDER BY _id DESC LIMIT 1", null);
		c.moveToFirst();
		String[] record = { c.getString(0), c.getString(1) };
		c.close();
		return record;
	}
}
