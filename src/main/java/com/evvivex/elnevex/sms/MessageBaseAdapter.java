/*
 * Base list adapter for message summaries: it keeps a list of MessageItem and binds each to the
 * recentitem row with number, count, date and body. In select mode each item's read flag serves as
 * its selection mark, written by toggleSelection and collected by getSelectedMessages. Subclasses
 * change the rows by overriding getItemLayout, getView and bindView, and the optional ProgressBar
 * is shown or hidden only on request.
 */
package com.evvivex.elnevex.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import java.util.ArrayList;
import java.util.List;

public class MessageBaseAdapter extends BaseAdapter {

	static private class MessageViewHolder {
		TextView numberView;
		TextView timeView;
		TextView countView;
		TextView bodyView;
		TextView unreadView;
		ImageView selectView;
	}

	/**
	 * Subclasses read this field directly; setMessages replaces it by reference instead of
	 * copying.
	 */
	protected List<MessageItem> messages = new ArrayList<MessageItem>();
	protected Context context;

	public MessageBaseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * While false, the selection image is hidden on every row.
	 */
	private boolean selectMode = false;

	private ProgressBar progressBar ;

	public MessageBaseAdapter(Context context, ProgressBar progressBar) {
		this(context);
		this.progressBar = progressBar;
	}

	public List<MessageItem> getMessages() {
		return messages;
	}

	protected int getItemLayout() {
		return R.layout.recentitem;
	}

	public void showProgress() {
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}

	public void setMessages(List<MessageItem> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	public void setSelectMode(boolean mode) {
		this.selectMode = mode;
		// Entering or leaving select mode clears read on every item, so no row starts selected and
		// getSelectedMessages returns empty until something is toggled.
		for (int i = 0; i < messages.size(); i++) {
			MessageItem item = messages.get(i);
			item.read = false;
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		// A new view gets an empty holder for bindView to fill; a recycled view hands back
		// whatever its tag holds.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(getItemLayout(), null);
			MessageViewHolder holder = new MessageViewHolder();
			bindView(holder, view, position);
		} else
			bindView((MessageViewHolder) view.getTag(), view, position);
		return view;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public Object getItem(int i) {
		return messages.get(i);
	}

	/**
	 * Each view comes from the holder when it has one, otherwise from findViewById; the holder is
	 * then stored as the view's tag for the next reuse.
	 */
	protected void bindView(MessageViewHolder holder, View view, int position) {
		TextView numberView = null;
		TextView timeView = null;
		TextView countView = null;
		TextView bodyView = null;
		TextView unreadView = null;
		ImageView selectView = null;

		if (holder != null) {
			numberView = holder.numberView;
			timeView = holder.timeView;
			countView = holder.countView;
			bodyView = holder.bodyView;
			unreadView = holder.unreadView;
			selectView = holder.selectView;
		}

		if (numberView == null) {
			numberView = (TextView) view.findViewById(R.id.number_textview);
		} else
			holder.numberView = numberView;

		if (timeView == null) {
			timeView = (TextView) view.findViewById(R.id.time_textview);
		} else
			holder.timeView = timeView;

		if (countView == null) {
			countView = (TextView) view.findViewById(R.id.count_textview);
		} else
			holder.countView = countView;

		if (bodyView == null) {
			bodyView = (TextView) view.findViewById(R.id.message_body);
		} else
			holder.bodyView = bodyView;

		if (unreadView == null) {
			unreadView = (TextView) view.findViewById(R.id.unread_textview);
		} else
			holder.unreadView = unreadView;

		if (selectView == null) {
			selectView = (ImageView) view.findViewById(R.id.image_select);
		} else
			holder.selectView = selectView;
		
		view.setTag(holder);

		MessageItem item = messages.get(position);

		// In select mode the image's selected state mirrors read; after toggleSelection(2), row 2
		// shows as selected on its next redraw.
		if (!selectMode) {
			selectView.setVisibility(View.GONE);
		} else {
			selectView.setVisibility(View.VISIBLE);
			selectView.setSelected(item.read);
		}

		numberView.setText(item.getDisplayName());
		countView.setText(item.getCountText());
		timeView.setText(item.formatDate(context));
		bodyView.setText(item.content);// 设置内容到前台
	}

	/**
	 * Only flips the flag and does not call notifyDataSetChanged, so the caller must refresh the
	 * list; an index outside messages throws.
	 */
	public void toggleSelection(int i) {
		boolean isSelected = messages.get(i).read;
		messages.get(i).read = !isSelected;
	}

	/**
	 * Walks messages in order and returns a new list of those with read true; flags false, true,
	 * true give items 1 and 2.
	 */
	public ArrayList<MessageItem> getSelectedMessages() {
		ArrayList<MessageItem> selected = new ArrayList<MessageItem>();
		for (int i = 0; i < messages.size(); i++) {
			MessageItem item = messages.get(i);
			if (item.read) {
				selected.add(item);
			}
		}

		return selected;
	}

}
