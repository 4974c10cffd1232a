package com.evvivex.elnevex.almanac.views;

import android.content.Context;
import android.widget.GridView;

/**
 * 月视图的日期格子：七列，每列一天
 */
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context) {
		super(context);
		setNumColumns(7);
	}
}
