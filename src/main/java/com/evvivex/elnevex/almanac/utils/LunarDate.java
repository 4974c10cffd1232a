/*
 * Converts the instant of a java.util.Calendar to its Chinese lunar date with ICU and renders that
 * date as lunar month and day text.
 */
package com.evvivex.elnevex.almanac.utils;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.util.Calendar;

/**
 * 农历日期，由 ChineseCalendar 按给定日历的日期和时区算出
 */
public class LunarDate {
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_NAMES = { "初", "十", "廿", "三" };
	private static final String[] NUMBERS = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	private final boolean leapMonth;
	/** Zero-based lunar month, 0 is 正月. */
	private final int month;
	/** Lunar day of the month, 1 to 30. */
	private final int day;

	public LunarDate(Calendar calendar) {
		// The ICU calendar is built for the same zone ID, so the lunar date follows the given
		// calendar's local day.
		ChineseCalendar chinese = new ChineseCalendar(TimeZone.getTimeZone(calendar.getTimeZone().getID()));
		chinese.setTimeInMillis(calendar.getTimeInMillis());
		leapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		month = chinese.get(ChineseCalendar.MONTH);
		day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
	}

	/** 月名，如 "正月"、"闰二月"、"腊月" */
	private String getMonthText() {
		return (leapMonth ? "闰" : "") + MONTH_NAMES[month] + "月";
	}

	/** 日名，如 "初一"、"初十"、"十五"、"二十"、"廿一"、"三十" */
	public String getLunarDayText() {
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		// The tens digit picks the prefix and the units digit picks the number: day 23 uses
		// indexes 2 and 3, and day 30 uses 3 and 0. Days 10 and 20 are returned above, because
		// this path would not give their usual names.
		return DAY_NAMES[day / 10] + NUMBERS[day % 10];
	}

	/** 日视图显示的农历，如 "农历正月初一" */
	public String getLunarText() {
		return "农历" + getMonthText() + getLunarDayText();
	}

	/** 月视图格子里的农历：初一显示月名，其余显示日名 */
	@Override
	public String toString() {
		return day == 1 ? getMonthText() : getLunarDayText();
	}
}
