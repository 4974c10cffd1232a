/*
 * Shows the home's pages side by side. refreshItems rebuilds them from
 * ElneVexModel.workspaceItems, making one CellLayout per screen and one ShortcutView per item, and
 * a scroll of currentScreen times the width brings a page into view. Edit actions change the
 * model, refresh, and then select again, because a refresh replaces every view and drops the
 * selection.
 */
package com.evvivex.elnevex.view;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.ElneVexModel;
import com.evvivex.elnevex.info.ItemInfo;
import com.evvivex.elnevex.info.ShortcutInfo;
import com.evvivex.elnevex.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's pages of cells, side by side; a swipe turns the page. A tap starts an app or opens
 * a contact; a long press enters edit mode, where the edit bar moves and deletes the selected
 * cell.
 */
public class Workspace extends AbsWorkspace implements View.OnClickListener, View.OnLongClickListener {

	private int currentScreen = 0;
	private final int touchSlop;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void snapToScreen(int screen) {
		// Clamps to the pages that exist: with 3 pages, 5 becomes 2. With no pages, min gives -1
		// and max raises it to 0.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
	}

	/** The home cell at (x, y) of the screen, for the contact pickers to bind a contact to. */
	public ShortcutView getShortcutView(int screen, int x, int y) {
		CellLayout cellLayout = (CellLayout) getChildAt(screen);
		return cellLayout == null ? null : (ShortcutView) cellLayout.getChildAt(x, y);
	}

	@Override
	public void refreshItems() {
		removeAllViews();
		List<ItemInfo> items = new ArrayList<ItemInfo>(ElneVexModel.workspaceItems);
		// At least one page is made even with no items, and an item on screen 2 makes 3 pages, so
		// every item.screen has a CellLayout.
		int screens = 1;
		for (ItemInfo item : items) {
			screens = Math.max(screens, item.screen + 1);
		}
		for (int i = 0; i < screens; i++) {
			addView(new CellLayout(getContext()));
		}
		for (ItemInfo item : items) {
			ShortcutView view = (ShortcutView) inflater.inflate(R.layout.application_old, null);
			view.bind(item);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			((CellLayout) getChildAt(item.screen)).addView(view);
		}
		selectedView = null;
		snapToScreen(currentScreen);
	}

	@Override
	public void onDataChanged() {
		refreshItems();
		// The refresh dropped the selection, so the edit buttons that act on it are disabled.
		if (isEditMode()) {
			setButtonEnable(false);
		}
	}

	@Override
	public void setEditable(boolean editable) {
		setMode(editable ? MODE_EDIT : MODE_NORMAL);
	}

	@Override
	public void enterEditMode() {
		editLayout.setVisibility(View.VISIBLE);
		setButtonEnable(false);
	}

	@Override
	public void exitEditMode() {
		editLayout.setVisibility(View.GONE);
		animateScale(selectedView, false);
		selectedView = null;
	}

	@Override
	public void onItemSelected(View view) {
		if (selectedView != null && selectedView != view) {
			animateScale(selectedView, false);
		}
		selectedView = view;
		animateScale(view, true);
		setButtonEnable(true);
	}

	@Override
	public boolean onLongClick(View v) {
		if (!isEditMode()) {
			setMode(MODE_EDIT);
		}
		onItemSelected(v);
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	@Override
	public void onClick(View v) {
		// The edit bar's buttons share this listener with the cells, so their ids are checked
		// first; any other view is a cell.
		switch (v.getId()) {
		case R.id.btn_cancel:
			setMode(MODE_NORMAL);
			return;
		case R.id.btn_up:
			moveSelected(-1);
			return;
		case R.id.btn_down:
			moveSelected(1);
			return;
		case R.id.btn_delete:
			deleteSelected();
			return;
		}
		if (isEditMode()) {
			onItemSelected(v);
		} else {
			startItem((ShortcutInfo) v.getTag());
		}
	}

	private void startItem(ShortcutInfo info) {
		Intent intent;
		if (info.itemType == ItemInfo.ITEM_TYPE_CONTACT) {
			intent = new Intent();
			if (info.contactId != null) {
				intent.setComponent(new ComponentName(getContext(),
						"com.evvivex.elnevex.contacts.ContactsActionActivity"));
				intent.putExtra("contacts_id", info.contactId);
			} else {
				// The picker binds its choice to this cell through getShortcutView.
				intent.setComponent(new ComponentName(getContext(),
						"com.evvivex.elnevex.contacts.ContactsListActivity"));
				intent.putExtra("need_add_to_workspace", true);
				// Sent in this order: cellX, cellY, mAppSort, id narrowed to int, then screen.
				intent.putExtra("cell_info", new int[] { info.cellX, info.cellY, info.mAppSort,
						(int) info.id, info.screen });
			}
		} else {
			intent = info.intent;
		}
		try {
			launcher.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastHelper.makeToast(getContext(), R.string.activity_not_found, android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	/** Swaps the selected cell with its neighbour before (-1) or after (+1). */
	private void moveSelected(int step) {
		if (selectedView == null || isOldWidgetView(selectedView)) {
			return;
		}
		ItemInfo item = (ItemInfo) selectedView.getTag();
		// A step below slot 0 is ignored here; the upper end is left to model.moveItem.
		int slot = item.mAppSort + step;
		if (slot < 0) {
			return;
		}
		model.moveItem(item, slot);
		// Set before refreshItems so that its snap shows the item's page.
		currentScreen = item.screen;
		View moved = selectedView;
		refreshItems();
		// The refresh replaced every view, so the selection moves to the new view at the item's
		// cell, or falls back to the old view if that cell is empty.
		onItemSelected(findViewFor(item, moved));
	}

	private View findViewFor(ItemInfo item, View fallback) {
		View view = ((CellLayout) getChildAt(item.screen)).getChildAt(item.cellX, item.cellY);
		return view != null ? view : fallback;
	}

	private void deleteSelected() {
		if (selectedView == null) {
			return;
		}
		ItemInfo item = (ItemInfo) selectedView.getTag();
		if (isContactView(selectedView)) {
			// Contacts and other cells go through different checks, and a refusal returns before
			// the model is changed.
			if (cannotDeleteContact(item)) {
				return;
			}
		} else if (cannotDeleteSystemApp(selectedView)) {
			return;
		}
		model.deleteItem(item);
		refreshItems();
		setButtonEnable(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each page gets the workspace's own measure specs, so a page is as large as the
			// workspace.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i spans x from i times the width to (i + 1) times the width.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is recorded here as well, because when a cell takes the down
			// event, onTouchEvent never sees it.
			downPosition[0] = (int) ev.getX();
			downPosition[1] = (int) ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal movement past touchSlop times DRAG_SLOP takes the gesture from the
			// cells; vertical movement never does.
			return Math.abs(ev.getX() - downPosition[0]) > touchSlop * DRAG_SLOP;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPosition[0] = (int) ev.getX();
			downPosition[1] = (int) ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The page follows the finger: on screen 1 with a width of 1000, dragging from x 600
			// to 400 scrolls to 1000 + 600 - 400 = 1200.
			scrollTo(currentScreen * getWidth() + downPosition[0] - (int) ev.getX(), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int dx = (int) ev.getX() - downPosition[0];
			// A release further than width / (SNAP_SLOP * 2) to the left turns to the next page,
			// and to the right to the previous one. A shorter drag springs back, and snapToScreen
			// clamps at either end.
			if (dx < -getWidth() / (SNAP_SLOP * 2)) {
				snapToScreen(currentScreen + 1);
			} else if (dx > getWidth() / (SNAP_SLOP * 2)) {
				snapToScreen(currentScreen - 1);
			} else {
				snapToScreen(currentScreen);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
