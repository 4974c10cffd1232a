package com.evvivex.elnevex.almanac;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.launcher5.elnevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DayControllerTest {

	static Calendar date(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day, 9, 0, 0);
		return calendar;
	}

	static String text(CalendarActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A sideways swipe across the middle of the day page, given to the window as a finger gives it. */
	private static void swipe(CalendarActivity activity, float fromX, float toX) {
		View page = activity.findViewById(R.id.ScrollView01);
		int[] at = new int[2];
		page.getLocationInWindow(at);
		float y = at[1] + page.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void showsTheDayWithItsAlmanacAndSwipesADayOnAndBack() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		activity.showDate(date(2024, 2, 9));
		assertEquals("09", text(activity, R.id.tv_date_day));
		assertEquals("星期五", text(activity, R.id.tv_weekday));
		assertEquals("农历腊月三十", text(activity, R.id.tv_lunar));
		assertEquals("祭祀 沐浴 求医 ", text(activity, R.id.tv_yi));
		assertEquals("嫁娶 出行 上任 ", text(activity, R.id.tv_ji));
		assertEquals("2024年2月", text(activity, R.id.tv_title_msg));

		swipe(activity, 300, 20);
		ViewFlipper flipper = activity.findViewById(R.id.ViewFlipper01);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("10", text(activity, R.id.tv_date_day2));
		assertEquals("星期六", text(activity, R.id.tv_weekday2));
		assertEquals("农历正月初一", text(activity, R.id.tv_lunar2));
		assertEquals("祭祀 祈福 开市 ", text(activity, R.id.tv_yi2));

		swipe(activity, 20, 300);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals("09", text(activity, R.id.tv_date_day));
		assertEquals("农历腊月三十", text(activity, R.id.tv_lunar));
	}
}
