package com.evvivex.elnevex.almanac;

import static com.evvivex.elnevex.almanac.DayControllerTest.settle;
import static com.evvivex.elnevex.almanac.DayControllerTest.tap;
import static com.evvivex.elnevex.almanac.DayControllerTest.text;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.almanac.adapter.MonthAdapter;
import com.evvivex.elnevex.almanac.utils.LunarDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MonthControllerTest.AndroidViewAnimator.class, MonthControllerTest.AndroidViewFlipper.class })
public class MonthControllerTest {

	/**
	 * Robolectric's own ViewAnimator shadow flips without the slide that the month page rebuilds its
	 * grids after; with this one, Android's ViewAnimator runs and slides.
	 */
	@Implements(ViewAnimator.class)
	public static class AndroidViewAnimator extends ShadowViewGroup {
	}

	/**
	 * ViewFlipper too: Robolectric keeps the shadow that a subclass got first in its sandbox, so a
	 * ViewFlipper not named here would keep this one in the tests after these.
	 */
	@Implements(ViewFlipper.class)
	public static class AndroidViewFlipper extends AndroidViewAnimator {
	}

	/** The month grid on show: the shown child of the flipper added last to the page. */
	static GridView shownGrid(CalendarActivity activity) {
		ShadowLooper.idleMainLooper();
		ViewGroup container = activity.findViewById(R.id.calendar_main);
		for (int i = container.getChildCount() - 1; ; i--) {
			if (container.getChildAt(i) instanceof ViewFlipper) {
				return (GridView) ((ViewFlipper) container.getChildAt(i)).getCurrentView();
			}
		}
	}

	/** Clicks a button of the month page (the week page has buttons of the same ids). */
	static void click(CalendarActivity activity, int id) {
		((View) activity.findViewById(R.id.calendar_main).getParent()).findViewById(id).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static Calendar monthFromNow(int months) {
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, months);
		return month;
	}

	static String title(Calendar month) {
		return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
	}

	/** The grid shows the month: 42 days from a Sunday, its third row in the month. */
	private static void assertMonth(CalendarActivity activity, Calendar month) {
		MonthAdapter adapter = (MonthAdapter) shownGrid(activity).getAdapter();
		assertEquals(42, adapter.getCount());
		Calendar first = Calendar.getInstance();
		first.setTime(adapter.getDate(0));
		assertEquals(Calendar.SUNDAY, first.get(Calendar.DAY_OF_WEEK));
		first.setTime(adapter.getDate(14));
		assertEquals(month.get(Calendar.MONTH), first.get(Calendar.MONTH));
		assertEquals(month.get(Calendar.YEAR), first.get(Calendar.YEAR));
	}

	private static int textColor(View cell) {
		return ((TextView) cell.findViewById(R.id.tv_item_sol)).getCurrentTextColor();
	}

	@Test
	public void showsTheMonthAndPagesAndATapShowsTheDay() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		activity.findViewById(R.id.rb_month).performClick();
		settle(activity);
		ViewPager pager = activity.findViewById(R.id.activity_viewpager);
		assertEquals(2, pager.getCurrentItem());
		assertMonth(activity, monthFromNow(0));

		// Seven days a row; weekends red, other months grey, today white on blue; each cell with
		// its lunar day.
		GridView grid = shownGrid(activity);
		assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(6).getTop());
		assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(7).getLeft());
		MonthAdapter adapter = (MonthAdapter) grid.getAdapter();
		Calendar today = Calendar.getInstance();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			Calendar day = Calendar.getInstance();
			day.setTime(adapter.getDate(i));
			int color = R.color.cal_black;
			if (day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
					&& day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
				color = R.color.color_white;
				assertEquals(activity.getResources().getColor(R.color.cal_blue),
						((ColorDrawable) cell.getBackground()).getColor());
			} else if (day.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
				color = R.color.cal_gray;
			} else if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				color = R.color.cal_red;
			}
			assertEquals("cell " + i, activity.getResources().getColor(color), textColor(cell));
			assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)),
					((TextView) cell.findViewById(R.id.tv_item_sol)).getText().toString());
			assertEquals(new LunarDate(day).toString(),
					((TextView) cell.findViewById(R.id.tv_item_lun)).getText().toString());
		}

		click(activity, R.id.btn_next);
		assertEquals(title(monthFromNow(1)), text(activity, R.id.tv_title_msg));
		assertMonth(activity, monthFromNow(1));
		click(activity, R.id.btn_pre);
		click(activity, R.id.btn_pre);
		assertEquals(title(monthFromNow(-1)), text(activity, R.id.tv_title_msg));
		assertMonth(activity, monthFromNow(-1));

		// A tap on the 15th cell of last month's page shows that day on the day page; back on the
		// month page, so does a tap on the 21st.
		grid = shownGrid(activity);
		Calendar tapped = Calendar.getInstance();
		tapped.setTime(((MonthAdapter) grid.getAdapter()).getDate(14));
		tap(activity, grid.getChildAt(14));
		assertEquals(0, pager.getCurrentItem());
		assertEquals(String.format("%02d", tapped.get(Calendar.DAY_OF_MONTH)), text(activity, R.id.tv_date_day));
		assertEquals(title(tapped), text(activity, R.id.tv_title_msg));

		activity.findViewById(R.id.rb_month).performClick();
		settle(activity);
		tapped.setTime(((MonthAdapter) grid.getAdapter()).getDate(20));
		tap(activity, grid.getChildAt(20));
		assertEquals(0, pager.getCurrentItem());
		assertEquals(String.format("%02d", tapped.get(Calendar.DAY_OF_MONTH)), text(activity, R.id.tv_date_day));

		activity.findViewById(R.id.rb_month).performClick();
		click(activity, R.id.btn_cur);
		assertEquals(title(monthFromNow(0)), text(activity, R.id.tv_title_msg));
		assertMonth(activity, monthFromNow(0));
	}

	@Test
	public void theTodayButtonLeavesOneMonthGridOnThePage() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		activity.findViewById(R.id.rb_month).performClick();
		settle(activity);
		click(activity, R.id.btn_cur);
		click(activity, R.id.btn_cur);
		// The flipper and the strip under it.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.calendar_main)).getChildCount());
	}

	@Test
	public void aReusedCellTakesTheColoursOfItsNewDay() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		MonthAdapter adapter = new MonthAdapter(activity, Calendar.getInstance());
		// Cell 0, a Sunday of the month before, is grey; cells 15 and 16 are a Monday and a Tuesday
		// of this month.
		View cell = adapter.getView(0, null, null);
		Calendar day = Calendar.getInstance();
		day.setTime(adapter.getDate(15));
		int weekday = day.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ? 16 : 15;
		adapter.getView(weekday, cell, null);
		assertEquals(activity.getResources().getColor(R.color.cal_black), textColor(cell));
	}

	@Test
	public void anAdapterMadeWithoutACalendarShowsThisMonth() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		GridView grid = new GridView(activity);
		grid.setAdapter(new MonthAdapter(activity));
		assertEquals(42, grid.getCount());
		Calendar day = Calendar.getInstance();
		day.setTime((java.util.Date) grid.getItemAtPosition(14));
		assertEquals(Calendar.getInstance().get(Calendar.MONTH), day.get(Calendar.MONTH));
	}
}
