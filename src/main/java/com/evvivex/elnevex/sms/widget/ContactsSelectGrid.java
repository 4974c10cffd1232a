/*
 * A grid of picked contacts whose items live in its ContactsGridAdapter, not in child views.
 * Adding or removing goes through that adapter, a tap on an item removes it, and an empty grid
 * measures to zero height. The adapter must be a ContactsGridAdapter holding ContactsItem objects,
 * or the casts in addItem and removeItem fail.
 */
package com.evvivex.elnevex.sms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evvivex.elnevex.contacts.ContactsItem;
import com.evvivex.elnevex.sms.ContactsGridAdapter;
import com.evvivex.elnevex.sms.Showable;
import com.evvivex.elnevex.util.AppLogger;

public class ContactsSelectGrid extends GridView{
	public ContactsSelectGrid(Context context, AttributeSet attrs) {
		super(context,attrs);
		// A tap on an item takes it out again.
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				removeItem((Showable) getItemAtPosition(position));
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Assumes an adapter was set before the first measure pass.
		int count = this.getAdapter().getCount();
		AppLogger.debug("sms"," getcount :" + count);
		if(count == 0){
			// Keeps the measured width but takes no height, so an empty grid uses no vertical
			// space.
			this.setMeasuredDimension(this.getMeasuredWidth(), 0);
		}
	}

	/**
	 * A GridView holds only its adapter's views, so the items go through its ContactsGridAdapter.
	 */
	public void removeItem(Showable item){
		((ContactsGridAdapter) this.getAdapter()).removeItem((ContactsItem) item);
	}
	public void addItem(final Showable item){
		((ContactsGridAdapter) this.getAdapter()).addItem((ContactsItem) item);
		// Asks for a new measure so a grid that was measured at zero height grows once it has an
		// item.
		this.requestLayout();
	}
}
