/*
 * Robolectric tests drive the day page of CalendarActivity and check the text that its views show.
 * Each test calls showDate with a Calendar and reads TextViews back by id: the day of the month,
 * the weekday, the lunar date, the yi and ji almanac lists and the title. The swipe and tap
 * helpers send raw MotionEvents through the activity's window, as a finger would. They then call
 * settle, so that the pager and flipper have finished moving before the next assertion. The
 * helpers are package-visible statics, and the month and week page tests import them.
 */
package com.evvivex.elnevex.almanac;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.almanac.utils.LunarDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DayControllerTest {

	/**
	 * Takes a 1-based month and turns it into Calendar's 0-based month, so date(2024, 2, 9) calls
	 * set(2024, 1, 9, 9, 0, 0) and gives 9 February at 09:00:00. The milliseconds stay at whatever
	 * getInstance gave.
	 */
	static Calendar date(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day, 9, 0, 0);
		return calendar;
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	static String text(CalendarActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * A sideways swipe across the middle of the view, given to the window as a finger gives it; a
	 * tap where fromX is toX.
	 */
	static void swipe(CalendarActivity activity, View view, float fromX, float toX) {
		// The y coordinate is the vertical centre of the view in window coordinates. fromX and toX
		// are used as given, so callers must pass window x values.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float y = at[1] + view.getHeight() / 2f;
		// Every event shares this down time as its gesture start. Event times run at +20, +40, +60
		// and +80 ms for the moves and +100 ms for the up.
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Gives four moves at 1/5 to 4/5 of the distance. For 300 to 20 they land at 244, 188, 132
		// and 76, and the up lands at 20. When fromX equals toX, no move is sent, which makes the
		// gesture a tap.
		for (int i = 1; i <= 4 && fromX != toX; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, y, 0));
		settle(activity);
	}

	/** A tap on the view's middle: down and up, no move between. */
	static void tap(CalendarActivity activity, View view) {
		// Uses the view's horizontal centre in window coordinates for both ends of the gesture, so
		// swipe treats it as a tap.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		swipe(activity, view, at[0] + view.getWidth() / 2f, at[0] + view.getWidth() / 2f);
	}

	/** A second on, and the pager's slide to its page run to its end, as a device's frames run it. */
	static void settle(CalendarActivity activity) {
		// Advances the main looper's clock by one second and runs the tasks that fall due.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ViewPager pager = activity.findViewById(R.id.activity_viewpager);
		pager.computeScroll(); // to the page
		pager.computeScroll(); // the slide's end, which the next frame finishes: pages kept or dropped
		// Runs whatever the end of the scroll posted to the main looper.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void showsTheDayWithItsAlmanacAndSwipesADayOnAndBack() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		// 9 February 2024 is the last day of the lunar twelfth month, and the next day opens the
		// lunar year. The day is zero-padded, and each yi or ji entry ends with a space.
		activity.showDate(date(2024, 2, 9));
		assertEquals("09", text(activity, R.id.tv_date_day));
		assertEquals("星期五", text(activity, R.id.tv_weekday));
		assertEquals("农历腊月三十", text(activity, R.id.tv_lunar));
		assertEquals("祭祀 沐浴 求医 ", text(activity, R.id.tv_yi));
		assertEquals("嫁娶 出行 上任 ", text(activity, R.id.tv_ji));
		assertEquals("2024年2月", text(activity, R.id.tv_title_msg));

		// A leftward swipe over ScrollView01 flips the ViewFlipper to child 1. That child shows
		// the following day in the views whose ids end in 2.
		swipe(activity, activity.findViewById(R.id.ScrollView01), 300, 20);
		ViewFlipper flipper = activity.findViewById(R.id.ViewFlipper01);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("10", text(activity, R.id.tv_date_day2));
		assertEquals("星期六", text(activity, R.id.tv_weekday2));
		assertEquals("农历正月初一", text(activity, R.id.tv_lunar2));
		assertEquals("祭祀 祈福 开市 ", text(activity, R.id.tv_yi2));

		// A rightward swipe flips back to child 0, which again shows the first day.
		swipe(activity, activity.findViewById(R.id.ScrollView01), 20, 300);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals("09", text(activity, R.id.tv_date_day));
		assertEquals("农历腊月三十", text(activity, R.id.tv_lunar));
	}

	@Test
	public void shortAndMissingAlmanacTextsShowAsTheyAre() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		activity.showDate(date(2024, 2, 14));
		// These lists carry no trailing space, so the view shows the stored text without adding
		// separators.
		assertEquals("求医 破屋 坏垣", text(activity, R.id.tv_yi));
		assertEquals("诸事不宜", text(activity, R.id.tv_ji));
		// The rows run through 2030.
		activity.showDate(date(2030, 12, 31));
		assertEquals("出行 上任 会友 ", text(activity, R.id.tv_yi));
		assertEquals("动土 开仓 嫁娶 ", text(activity, R.id.tv_ji));
		// A date past the last almanac row gives empty strings instead of failing.
		activity.showDate(date(2031, 1, 1));
		assertEquals("", text(activity, R.id.tv_yi));
		assertEquals("", text(activity, R.id.tv_ji));
	}

	@Test
	public void lunarMonthsAndDaysAreNamed() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		// Each pair holds an ISO date and its expected lunar text. The pairs cover a leap month,
		// the first day of a month, the tenth, the twentieth and the twenty-first day, which are
		// named in different ways.
		String[][] days = { { "2023-03-22", "农历闰二月初一" }, { "2023-12-13", "农历冬月初一" },
				{ "2024-01-20", "农历腊月初十" }, { "2024-01-30", "农历腊月二十" }, { "2024-01-31", "农历腊月廿一" } };
		for (String[] day : days) {
			// Splits the date into year, month and day, and date() then converts the month to
			// 0-based.
			String[] ymd = day[0].split("-");
			activity.showDate(date(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])));
			// The date string is the assertion message, so a failure names the day that broke.
			assertEquals(day[0], day[1], text(activity, R.id.tv_lunar));
		}
		// A month cell names the lunar month on its first day, else the day.
		assertEquals("闰二月", new LunarDate(date(2023, 3, 22)).toString());
		assertEquals("正月", new LunarDate(date(2024, 2, 10)).toString());
		assertEquals("十五", new LunarDate(date(2024, 2, 24)).toString());
	}
}
