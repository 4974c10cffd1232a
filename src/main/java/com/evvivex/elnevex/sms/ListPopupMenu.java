/*
 * Builds a full-width popup from the menu_list layout whose list is filled either from plain
 * strings or from a caller's adapter. show places it against the bottom of the screen, and
 * dismiss, the content-touch handler and onItemClick all close the same PopupWindow.
 */
package com.evvivex.elnevex.sms;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.util.AppLogger;

import java.util.List;

/**
 * Popup list pinned to the bottom of the screen. A tap on a row dismisses the popup first and then
 * passes the click to the listener set with setOnItemClickListener.
 */
public class ListPopupMenu implements DialogInterface.OnKeyListener,
		AdapterView.OnItemClickListener {
	private View contentView;
	private PopupWindow popupWindow;
	private Activity activity;
	private boolean showing;
	private AdapterView.OnItemClickListener itemClickListener;

	public ListPopupMenu(Activity activity) {
		this.activity = activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		contentView = inflater.inflate(R.layout.menu_list, null);

		// Fills the width and wraps the list's height; focusable lets the popup take key input
		// while open.
		popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_bg)); 
		popupWindow.setFocusable(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		// 触摸布局隐藏
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Receives touches that no child consumed; it closes the popup and returns false
				// so the event is not marked handled.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		// 触摸按钮不隐藏
		contentView.findViewById(R.id.linear1).setOnClickListener(
				new View.OnClickListener() {

					// Setting a click listener makes linear1 clickable, so it consumes its touches
					// before they reach the content view's closing listener.
					@Override
					public void onClick(View v) {
					}
				});
		// Row taps come to onItemClick below, which closes the popup before forwarding them.
		ListView listv = (ListView) contentView.findViewById(android.R.id.list);
		listv.setOnItemClickListener(this);
	}

	/**
	 * Makes the title label and the separator under it visible together, then sets the text.
	 */
	public void setTitle(String title) {
		contentView.findViewById(R.id.title_label).setVisibility(View.VISIBLE);
		((TextView) (contentView.findViewById(R.id.title_label)))
				.setText(title);
		contentView.findViewById(R.id.sepline).setVisibility(View.VISIBLE);
	}

	public void setItems(List<String> items) {
		ListView listv = (ListView) contentView.findViewById(android.R.id.list);
		// Replaces any adapter set through setAdapter, and the reverse is also true.
		ItemListAdapter adapter = new ItemListAdapter(items);
		listv.setAdapter(adapter);
	}

	public void setAdapter(BaseAdapter adapter) {
		ListView listv = (ListView) contentView.findViewById(android.R.id.list);
		listv.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Closes first, so the popup is already gone when the caller's listener runs.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		if (itemClickListener != null) {
			itemClickListener.onItemClick(parent, view, position, id);
		}
	}

	private class ItemListAdapter extends BaseAdapter {

		private List<String> items;
		private LayoutInflater inflater;

		/**
		 * Holds the caller's list rather than a copy, so changes to it appear once the list view
		 * redraws.
		 */
		public ItemListAdapter(List<String> items) {
			super();
			this.items = items;
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			if (view == null) {
				view = inflater.inflate(R.layout.dialoglist_item, null);
			}

			String s = items.get(i);
			TextView textview = (TextView) view.findViewById(R.id.text1);
			textview.setText(s);

			// Only row 0 gets the selector background; a reused row 0 view loses it.
			if (i == 0) {
				textview.setBackgroundResource(R.drawable.button_addcity_selector);
			} else {
				textview.setBackgroundResource(0);
			}

			return view;
		}
	}

	/**
	 * A freshly inflated empty layout serves only as the parent argument; Gravity.BOTTOM with zero
	 * offsets puts the popup flush with the screen bottom.
	 */
	public void show() {
		View parent = LayoutInflater.from(activity).inflate(R.layout.empty,
				null);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		showing = true;
	}

	public void dismiss() {
		popupWindow.dismiss();
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Only logs and returns false, so key events keep their normal handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		AppLogger.error("shibin", "DialogList.onKey()====");
		return false;
	}
}
