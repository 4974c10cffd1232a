/*
 * Splits its own size into countX by countY equal cells, both read from integer resources. Every
 * child must carry an ItemInfo tag: onMeasure sizes the child to its span, onLayout places it at
 * its cell, and getChildAt(x, y) finds it by that cell. The order of the children does not affect
 * where they appear.
 */
package com.evvivex.elnevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.info.ItemInfo;

/**
 * One page of the home: a grid of cells, each child placed by the cell of its ItemInfo tag.
 */
public class CellLayout extends ViewGroup {

	private final int countX;
	private final int countY;

	public CellLayout(Context context) {
		this(context, null);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		countX = context.getResources().getInteger(R.integer.workspace_count_x);
		countY = context.getResources().getInteger(R.integer.workspace_count_y);
	}

	public int getChildrenCount() {
		return getChildCount();
	}

	public View getChildAtIndex(int index) {
		return getChildAt(index);
	}

	/** The child on cell (x, y), or null. */
	public View getChildAt(int x, int y) {
		// Returns the first child whose cell matches, so a child spanning several cells is found
		// only by its top-left cell.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo info = (ItemInfo) child.getTag();
			if (info.cellX == x && info.cellY == y) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Integer division drops the remainder: a width of 1003 with countX 4 gives cells of 250,
		// and 3 pixels go unused.
		int cellWidth = width / countX;
		int cellHeight = height / countY;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo info = (ItemInfo) child.getTag();
			// Each child is forced to exactly its span; with 250-pixel cells, spanX 2 gives a
			// width of 500.
			child.measure(MeasureSpec.makeMeasureSpec(cellWidth * info.spanX, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellHeight * info.spanY, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (r - l) / countX;
		int cellHeight = (b - t) / countY;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo info = (ItemInfo) child.getTag();
			// With 250-pixel cells, cellX 3 puts the child's left edge at 750, and its size is the
			// one onMeasure gave it.
			int left = info.cellX * cellWidth;
			int top = info.cellY * cellHeight;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
