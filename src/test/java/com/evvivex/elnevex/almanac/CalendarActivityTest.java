/*
 * Checks CalendarActivity's day, week and month pages, which sit in one ViewPager at positions 0,
 * 1 and 2 and are chosen by three radio buttons. Helpers for settling, swiping, clicking, reading
 * text and building titles come from the other almanac tests. One test switches pages, checks that
 * the title follows each page's own month, and closes with back. The other checks that swipes on
 * the week and month grids page those grids and leave the pager where it is.
 */
package com.evvivex.elnevex.almanac;

import static com.evvivex.elnevex.almanac.DayControllerTest.settle;
import static com.evvivex.elnevex.almanac.DayControllerTest.swipe;
import static com.evvivex.elnevex.almanac.DayControllerTest.text;
import static com.evvivex.elnevex.almanac.MonthControllerTest.click;
import static com.evvivex.elnevex.almanac.MonthControllerTest.monthFromNow;
import static com.evvivex.elnevex.almanac.MonthControllerTest.shownGrid;
import static com.evvivex.elnevex.almanac.MonthControllerTest.title;
import static com.evvivex.elnevex.almanac.WeekControllerTest.assertWeek;
import static com.evvivex.elnevex.almanac.WeekControllerTest.sunday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.android.launcher5.elnevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	/** Clicks the radio button and checks the page shown and which button is blue. */
	private static void switchTo(CalendarActivity activity, int button, int page) {
		// Clicks the button and settles the activity, then expects the pager at the given page.
		// Only the clicked button should be cal_blue; the other two should be cal_black.
		activity.findViewById(button).performClick();
		settle(activity);
		assertEquals(page, ((ViewPager) activity.findViewById(R.id.activity_viewpager)).getCurrentItem());
		int[] buttons = { R.id.rb_day, R.id.rb_week, R.id.rb_month };
		for (int id : buttons) {
			assertEquals(activity.getResources().getColor(id == button ? R.color.cal_blue : R.color.cal_black),
					((RadioButton) activity.findViewById(id)).getCurrentTextColor());
		}
	}

	@Test
	public void radioButtonsSwitchThePagesWithTheirTitlesAndBackCloses() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1; in March the title is the year followed by
		// 年3月.
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
				text(activity, R.id.tv_title_msg));
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_day)).isChecked());

		switchTo(activity, R.id.rb_week, 1);
		switchTo(activity, R.id.rb_month, 2);
		// Next moves only the month page. The day page then shows the current month again, and the
		// month page still shows next month.
		click(activity, R.id.btn_next);
		switchTo(activity, R.id.rb_day, 0);
		assertEquals(title(monthFromNow(0)), text(activity, R.id.tv_title_msg));
		switchTo(activity, R.id.rb_month, 2);
		assertEquals(title(monthFromNow(1)), text(activity, R.id.tv_title_msg));

		activity.findViewById(R.id.iv_back_alm).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void swipesOnTheWeekAndMonthGridsPageThemNotThePager() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.activity_viewpager);
		switchTo(activity, R.id.rb_week, 1);
		// The pager stays on the week page, and the grid is expected to show the week assertWeek
		// compares with sunday(7).
		swipe(activity, activity.findViewById(R.id.gv), 300, 20);
		assertEquals(1, pager.getCurrentItem());
		assertWeek(activity, sunday(7));

		switchTo(activity, R.id.rb_month, 2);
		// shownGrid gives the month grid currently shown. After the swipe the title is next
		// month's while the pager stays on page 2.
		swipe(activity, shownGrid(activity), 300, 20);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(title(monthFromNow(1)), text(activity, R.id.tv_title_msg));
	}
}
