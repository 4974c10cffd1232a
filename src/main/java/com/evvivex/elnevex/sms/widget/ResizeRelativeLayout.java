/*
 * A RelativeLayout that reports every size change to one optional listener after RelativeLayout
 * has handled it. Setting a new listener replaces the old one, and null stops the reports. The
 * listener gets this view with its new and old width and height.
 */
package com.evvivex.elnevex.sms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * SIZE 改变的 RelativeLayout
 */
public class ResizeRelativeLayout extends RelativeLayout{
	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		if(listener != null){
			listener.onSizeChanged(this, w, h, oldw, oldh);
		}
	}

	private OnSizeChangedListener listener = null;
	public void setOnSizeChangedListener(OnSizeChangedListener listener){
		this.listener = listener;
	}
	public interface OnSizeChangedListener{
		public void onSizeChanged(RelativeLayout view,int w, int h, int oldw, int oldh);
	}
}
