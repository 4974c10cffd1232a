package com.evvivex.elnevex.sms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.sms.Showable;

import java.util.ArrayList;

/**
 * Lays out item text views in wrapping rows, with the input edit after them. Both constructors
 * create inputEdit.
 */
public class ContactsSelectEdit extends FrameLayout{
	public ContactsSelectEdit(Context context) {
		this(context, null);
	}
	public ContactsSelectEdit(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.inputEdit = new EditText(context);
		this.inputEdit.setMaxLines(1);
		this.addView(this.inputEdit);
	}
	ArrayList<Showable> items = new ArrayList<Showable>();
	int spacing = 10;

	private EditText inputEdit;
	public void removeItem(Showable item){
		int childCount = getChildCount();
		for(int i=0;i<childCount;i++){
			View child = this.getChildAt(i);
			// Matches on the tag set in addItem. Only the first matching view is removed.
			if(item.equals(child.getTag())){
				this.removeView(child);
				break;
			}
		}
	}
	public void addItem(final Showable item){
		items.add(item);
		TextView textView = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.contacts_textview, null);
		textView.setText(item.getDisplayName());
		// Inserting at getChildCount() - 1 keeps the input edit as the last child, so the items
		// stay ahead of it in row order.
		this.addView(textView,this.getChildCount() - 1);
		this.requestLayout();
		textView.setTag(item);
		textView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch event removes the view. The item stays in items. Returning false does
				// not consume the event.
				removeView(v);
				return false;
			}
		});
	}

	// Text views flow into rows; the edit text takes the space left on the last row
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childCount = this.getChildCount();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// cl is the width used on the current row. ct ends as the last text view's height plus
		// spacing and serves as the row height.
		int cl = 0;
		int ct = spacing;

		int width = getMeasuredWidth();
		int height = getMeasuredHeight() + spacing;

		int row = 0;
		for(int index =0;index < childCount;index++){
			final View child = this.getChildAt(index);
			measureChildWithMargins(child, 0, 0, 0, 0);
			// EditText extends TextView, so the input edit is measured and wrapped in this branch
			// like the items. The else branch only sees non-TextView children.
			if(child instanceof TextView){
				int w = child.getMeasuredWidth() + spacing;
				ct = child.getMeasuredHeight() + spacing;
				// Example with width 300, spacing 10 and items 120 wide: w = 130, cl goes 130 then
				// 260, and the third item gives 390, so cl = 130 and row = 1.
				if(cl + w < width){
					cl += w;
				}else{
					cl = w;
					row ++;
				}
			}else{
				if(childCount == 1){
					measureChildWithMargins(child, width, 0, height, 0);
				}else{
					measureChildWithMargins(child, width - cl - spacing, 0, height, 0);
					// If the leftover width makes the child taller than one line, it is remeasured
					// with nearly full width and counted as a new row.
					if(child.getMeasuredHeight() > height){
						measureChildWithMargins(child, width - spacing, 0, height, 0);
						row ++;
					}
				}
			}
		}
		// The height is super's height plus spacing, plus one row height for each wrap.
		setMeasuredDimension(width, height + ct * row);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childCount = this.getChildCount();

		int cl  = 0;
		int ct = 0;

		for(int  i=0;i<childCount;i++){
			View child = this.getChildAt(i);
			if(child instanceof TextView){
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				// Children are placed in this view's own coordinates. A child that, with its
				// spacing, would reach the width starts a new row at 0, one row height plus spacing
				// lower, as onMeasure counts rows.
				if(cl + childWidth + spacing < right - left){
					child.layout(cl, ct, cl + childWidth, ct + childHeight);
					cl += spacing + childWidth;
				}else{

					ct += spacing + childHeight;
					child.layout(0, ct, childWidth, ct + childHeight);

					cl = spacing + childWidth;
				}
			}
		}
	}
}
