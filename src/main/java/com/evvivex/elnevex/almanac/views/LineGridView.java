/*
 * A grid view that draws a divider on the right and bottom edge of each visible cell and keeps its
 * touch gestures away from its parent.
 */
package com.evvivex.elnevex.almanac.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.android.launcher5.elnevex.R;

/**
 * 带分隔线的 GridView：在每个格子的右边和下边画一条线。
 * 左右滑动由周视图自己翻周，所以不让外层（如 ViewPager）截走这一串触摸事件。
 */
public class LineGridView extends GridView {
	private final Paint linePaint = new Paint();

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(context.getResources().getColor(R.color.cal_gray));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first, so the lines sit on top of the cells.
		super.dispatchDraw(canvas);
		// Only the children currently laid out get lines, and nothing is drawn along the grid's
		// outer left or top edge.
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
			canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
		}
	}
}
