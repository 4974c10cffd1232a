/*
 * A ScrollView that, once it has been given a gesture detector, stops its parent from intercepting
 * its touch gestures.
 */
package com.evvivex.elnevex.almanac.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 日视图的滚动控件：上下滚动自己处理，左右滑动交给设置的手势检测器，
 * 所以有检测器时不让外层（如 ViewPager）截走这一串触摸事件。
 */
public class MyScrollView extends ScrollView {
	private GestureDetector gestureDetector;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without a detector, the parent may still intercept; the null check covers a view that is
		// not yet attached.
		if (gestureDetector != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
