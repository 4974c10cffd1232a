/*
 * Shows one conversation's messages as chat bubbles styled by side, with an optional trailing
 * add-contacts row and a speaker icon on each bubble that reads the message aloud. It extends
 * MessageBaseAdapter, reusing its messages list and context while replacing the row layout, the
 * count and the binding. markConversationRead clears unread state in SMSManager by both thread id
 * and address.
 */
package com.evvivex.elnevex.sms;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.util.SpeechUtil;

public class ConversationAdapter extends MessageBaseAdapter {

	private long threadId;
	private String address;
	private SpeechUtil speaker;
	private boolean showAddItem = false;
	private final View addItemView;

	public ConversationAdapter(Context context, long threadId, String address,
			SpeechUtil speaker) {
		super(context);
		this.threadId = threadId;
		this.address = address;
		this.speaker = speaker;
		addItemView = LayoutInflater.from(this.context).inflate(R.layout.add_contacts_item,
				null);

	}

	/**
	 * Turning this on adds one extra last row, as getCount grows by one, and redraws the list.
	 */
	public void setShowAddItem(boolean showAddItem) {
		this.showAddItem = showAddItem;
		notifyDataSetChanged();
	}

	protected int getItemLayout() {
		return R.layout.personitem;
	}

	/**
	 * Marks read by thread id and then by address, so messages filed under either key are covered.
	 */
	public void markConversationRead() {
		SMSManager smsManager = SMSManager.getInstance(context);
		smsManager.markThreadRead(threadId);
		smsManager.markAddressRead(address);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		// With showAddItem on and 3 messages, getCount is 4 and position 3 gets a freshly inflated
		// add-contacts view instead of a message.
		if (showAddItem && position == getCount() - 1) {
			view = LayoutInflater.from(context).inflate(R.layout.add_contacts_item,
					null);
		} else {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(getItemLayout(),
						null);
			}

			else {
				// A recycled view lacking time_textview came from the add-contacts row and cannot
				// show a message, so a new message layout replaces it.
				if (view.findViewById(R.id.time_textview) == null)
					view = LayoutInflater.from(context).inflate(
							getItemLayout(), null);
			}
			// With a null holder, bindView looks up every view by id on each call and sets no tag.
			bindView((ConversationViewHolder) null, view, position);
		}
		return view;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public int getCount() {
		if (showAddItem) {
			return messages.size() + 1;
		} else
			return messages.size();
	}

	static private class ConversationViewHolder {
		int position;
		TextView timeView;
		TextView bodyView;
		ImageView iconView;
	}

	protected void bindView(final ConversationViewHolder holder, View view,
			int position) {
		AppLogger.debug("sms", "fillItem");
		TextView timeView = null;
		TextView bodyView = null;;
		ImageView iconView = null;
		if (holder != null) {
			timeView = holder.timeView;
			bodyView = holder.bodyView;
		}

		if (timeView == null) {
			timeView = (TextView) view.findViewById(R.id.time_textview);
		}

		if (bodyView == null) {
			bodyView = (TextView) view.findViewById(R.id.message_body);
		}
		
		if (iconView == null) {
			iconView = (ImageView) view.findViewById(R.id.tts_icon);
		}

		if (holder != null) {
			holder.timeView = timeView;
			holder.bodyView = bodyView;
			holder.iconView = iconView;
			view.setTag(holder);
		}

		final MessageItem  item = messages.get(position);

		timeView.setText(item.formatDateTime(context));
		bodyView.setText(item.content);

		View listItemView = view.findViewById(R.id.listitem);
		// A subject of "1" picks the receive bubble with black text; any other value, null
		// included, picks the send bubble with white text.
		if ("1".equals(item.subject)) {
			if(listItemView!= null)
			listItemView.setBackgroundResource(R.drawable.sms_bg_receive);
			bodyView.setTextColor(Color.BLACK);
			timeView.setTextColor(Color.LTGRAY);
		} else {
			if(listItemView!= null)
			listItemView.setBackgroundResource(R.drawable.sms_bg_send); 
			bodyView.setTextColor(Color.WHITE);
			timeView.setTextColor(Color.LTGRAY);
		}

	
		// Each bind installs a new listener capturing this row's item, so a recycled view always
		// speaks the message it currently shows.
		iconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(speaker!=null)
					speaker.synthesizer.speak(item.content);
				else
				{
					// The first click without a speaker creates one and keeps it in the field for
					// later clicks.
					speaker=new SpeechUtil(context);
					speaker.synthesizer.speak(item.content);
				}
			}
		});
	}

}
