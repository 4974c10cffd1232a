/*
 * Tests AlertPopup, which shows its message in a PopupWindow. Tapping OK closes the popup, then
 * calls the click listener with BUTTON_POSITIVE and after that the result callback with -1.
 * Tapping cancel calls only the click listener, with BUTTON_NEGATIVE. Both callbacks append to
 * heard, so the asserts also check the order of the calls.
 */
package com.evvivex.elnevex.phone.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertPopupTest {

	/**
	 * JUnit creates a new test instance per test, so this list starts empty in each test.
	 */
	private final List<String> heard = new ArrayList<String>();

	private PopupWindow show(Activity activity) {
		AlertPopup alert = new AlertPopup(activity);
		alert.setMessage("删除这条记录？");
		alert.setClickListener((dialog, which) -> heard.add("button " + which));
		alert.setResultCallback(resultCode -> heard.add("result " + resultCode));
		alert.show();
		// Idles the main looper so the popup is actually showing before it is looked up.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void confirmingReachesTheCallerAndCancellingOnlyTheClickListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PopupWindow popup = show(activity);
		assertEquals("删除这条记录？",
				((TextView) popup.getContentView().findViewById(R.id.text_alert_info)).getText().toString());
		popup.getContentView().findViewById(R.id.btn_ok).performClick();
		assertFalse(popup.isShowing());
		// The button call comes before the result call.
		assertEquals(List.of("button " + Dialog.BUTTON_POSITIVE, "result -1"), heard);

		// Cleared so the cancel check below sees only the calls from the second popup.
		heard.clear();
		show(activity).getContentView().findViewById(R.id.btn_cancel).performClick();
		assertEquals(List.of("button " + Dialog.BUTTON_NEGATIVE), heard);
	}
}
