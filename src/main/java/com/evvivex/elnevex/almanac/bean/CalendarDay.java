/*
 * Holds one calendar cell: a Calendar that starts at the current moment, plus its date text, lunar
 * text and display flags.
 */
package com.evvivex.elnevex.almanac.bean;

import java.util.Calendar;

/**
 * 实体类，抽象日历中每天是标识
 */
public class CalendarDay {
	public Calendar calendar;
	public String dateText;
	public boolean selected=false;
	public String lunarText;
	public int markState=-1;
	public int index;
	public CalendarDay(){
		calendar=Calendar.getInstance();
	}
}
