/*
 * A seven-column grid that keeps its touch gestures away from its parent.
 */
package com.evvivex.elnevex.almanac.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 月视图的日期格子：七列，每列一天。
 * 左右滑动由月视图自己翻月，所以不让外层（如 ViewPager）截走这一串触摸事件。
 */
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context) {
		super(context);
		setNumColumns(7);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Asked on each down event, so the request is renewed for every new gesture.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
