/*
 * Calendar arithmetic helpers: a leap-year test, month length and day of week for a 1-based month,
 * with weekdays counted from 0 for Sunday to 6 for Saturday. Each method also stores its last
 * result in a field of the instance.
 */
package com.evvivex.elnevex.almanac.utils;

import java.util.Calendar;

/**
 * 日期计算工具类
 */

public class CalendarUtils {

	private int daysInMonth = 0;
	private int firstWeekday = 0;
	private int weekday = 0;

	/**
	 * 判断闰年
	 */
	public boolean isLeapYear(int year) {
		// A year is leap if it is divisible by 4 but not by 100, or if it is divisible by 400:
		// 1900 is not a leap year, 2000 is.
		return ((year % 100 == 0) && (year % 400 == 0)) || ((year % 100 != 0) && (year % 4 == 0));
	}

	/**
	 * 获取当月天数
	 */
	public int getDaysInMonth(boolean isLeapYear, int month) {

		// month is 1 to 12; any other value leaves the field unchanged, so the previous call's
		// result, or 0 on a new instance, is returned.
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysInMonth = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			daysInMonth = 30;
			break;
		case 2:
			if (isLeapYear) {
				daysInMonth = 29;
			} else {
				daysInMonth = 28;
			}
			break;
		}
		return daysInMonth;
	}

	/**
	 * 得到当月第一天是星期几
	 */
	public int getFirstWeekday(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// Calendar months count from 0, hence month - 1; DAY_OF_WEEK gives 1 for Sunday, so
		// subtracting 1 maps Sunday to 0.
		calendar.set(year, month - 1, 1);
		firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return firstWeekday;
	}

	/**
	 * 得到星期几
	 */
	public int getWeekday(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so an out-of-range day rolls into the next month instead
		// of failing.
		calendar.set(year, month - 1, day);
		weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return weekday;
	}
}
