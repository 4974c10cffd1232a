/*
 * Robolectric tests of the calendar's week page, which opens through the rb_week radio button at
 * pager index 1. Its GridView gv shows eight cells, from a Sunday to the next Sunday, and each
 * cell has a weekday label, a two-digit solar day and the lunar day text. The tests press
 * btn_next, btn_pre and btn_cur, which move the week by seven days or back to this week. A tap on
 * a cell switches the pager to the day page for that date. Only the cell for today carries the
 * blue background.
 */
package com.evvivex.elnevex.almanac;

import static com.evvivex.elnevex.almanac.DayControllerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.almanac.utils.LunarDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeekControllerTest {
	/**
	 * There are eight labels, with Sunday at both ends, because the row runs from one Sunday to
	 * the next. NAMES[i] is the expected label of cell i.
	 */
	private static final String[] NAMES = { "日", "一", "二", "三", "四", "五", "六", "日" };

	private static CalendarActivity openWeekPage() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		// The click switches pages, and idling the main looper lets that switch finish before the
		// grid is read.
		activity.findViewById(R.id.rb_week).performClick();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** This week's Sunday, moved by the given number of days. */
	static Calendar sunday(int days) {
		// DAY_OF_WEEK gives 1 for Sunday, so adding 1 minus that value steps back to Sunday. On a
		// Wednesday (4) the offset is -3, and sunday(7) gives the following Sunday.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1 - day.get(Calendar.DAY_OF_WEEK) + days);
		return day;
	}

	private static View cell(CalendarActivity activity, int position) {
		// Idles the looper first so that the grid has laid out its cells. Without that, getChildAt
		// can return null.
		ShadowLooper.idleMainLooper();
		return ((GridView) activity.findViewById(R.id.gv)).getChildAt(position);
	}

	/** The eight cells run from the given Sunday to the next, each with its solar and lunar day. */
	static void assertWeek(CalendarActivity activity, Calendar sunday) {
		// Works on a clone so that the caller's Calendar is left unchanged while the loop steps it
		// day by day.
		Calendar day = (Calendar) sunday.clone();
		for (int i = 0; i < 8; i++) {
			View cell = cell(activity, i);
			assertEquals("周" + NAMES[i], ((TextView) cell.findViewById(R.id.tv_item_weekday)).getText().toString());
			assertEquals(String.format("%02d", day.get(Calendar.DAY_OF_MONTH)),
					((TextView) cell.findViewById(R.id.tv_item_sol)).getText().toString());
			// Week cells use getLunarDayText, whereas month cells use LunarDate.toString.
			assertEquals(new LunarDate(day).getLunarDayText(),
					((TextView) cell.findViewById(R.id.tv_item_lun)).getText().toString());
			day.add(Calendar.DATE, 1);
		}
	}

	@Test
	public void pagesByWeekAndATapShowsTheDay() {
		CalendarActivity activity = openWeekPage();
		ViewPager pager = activity.findViewById(R.id.activity_viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertWeek(activity, sunday(0));

		activity.findViewById(R.id.btn_next).performClick();
		assertWeek(activity, sunday(7));
		// Two steps back from next week land on last week, seven days before this week's Sunday.
		activity.findViewById(R.id.btn_pre).performClick();
		activity.findViewById(R.id.btn_pre).performClick();
		assertWeek(activity, sunday(-7));
		activity.findViewById(R.id.btn_cur).performClick();
		assertWeek(activity, sunday(0));

		GridView grid = activity.findViewById(R.id.gv);
		// Position 3 is the Wednesday of the current week, which matches sunday(3) below.
		grid.performItemClick(cell(activity, 3), 3, 3);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(true, ((RadioButton) activity.findViewById(R.id.rb_day)).isChecked());
		assertEquals(String.format("%02d", sunday(3).get(Calendar.DAY_OF_MONTH)), text(activity, R.id.tv_date_day));
	}

	@Test
	public void onlyTodaysCellIsMarked() {
		CalendarActivity activity = openWeekPage();
		// DAY_OF_WEEK minus 1 maps Sunday to 0 and Saturday to 6, which gives today's position in
		// this week's grid.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		int blue = activity.getResources().getColor(R.color.cal_blue);
		assertEquals(blue, ((ColorDrawable) cell(activity, today).getBackground()).getColor());

		// After btn_next, the same position holds a day of next week, so it must lose the blue
		// background.
		activity.findViewById(R.id.btn_next).performClick();
		assertNotEquals(blue, ((ColorDrawable) cell(activity, today).getBackground()).getColor());
	}
}
