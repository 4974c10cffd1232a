package com.evvivex.elnevex.almanac.listener;

/**
 * 监听日历点击
 */
public interface DaySelectListener {
	/**
	 * 被点击的日期
	 * 
	 * @param dateText
	 *            日期文本
	 */
	void onDaySelected(String dateText);
}
