package com.evvivex.elnevex.sms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.sms.Showable;
import com.evvivex.elnevex.util.AppLogger;

/**
 * GridView of contact items that collapses to zero height when its adapter is empty.
 */
public class ContactsSelectGrid extends GridView{
	public ContactsSelectGrid(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// An adapter must be set before the first measure; there is no null check.
		int count = this.getAdapter().getCount();
		AppLogger.debug("sms"," getcount :" + count);
		if(count == 0){
			// Keeps the width from super. A height of 0 makes an empty grid take no space.
			this.setMeasuredDimension(this.getMeasuredWidth(), 0);
		}
	}

	public void removeItem(Showable item){
		int childCount = getChildCount();
		for(int i=0;i<childCount;i++){
			View child = this.getChildAt(i);
			// Matches on the tag set in addItem. Only the first match is removed.
			if(item.equals(child.getTag())){
				this.removeView(child);
				break;
			}
		}
	}
	public void addItem(final Showable item){
		TextView view = (TextView) LayoutInflater.from(this.getContext()).inflate(
				R.layout.contacts_textview, null);
		view.setText(item.getDisplayName());
		this.addView(view);
		this.requestLayout();
		view.setTag(item);
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				removeView(v);
				return false;
			}
		});
	}
}
