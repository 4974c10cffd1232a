/*
 * Binds CallRecord items to list rows showing a type icon, the contact name or raw number, the
 * date and a selection mark. Row views are recycled through a ViewHolder kept in each row's tag.
 * The selection mark is visible only while the static PhoneListActivity.isDeleteMode is set, and
 * the flag is read on each bind, so changing it shows once the list rebinds, for example after
 * notifyDataSetChanged.
 */
package com.elnevex.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Replaced by the caller's list in the constructor; the list itself is kept, not a copy, so
	 * later changes to it show after the adapter is notified.
	 */
	private List<CallRecord> records = new ArrayList<CallRecord>();
	/**
	 * Compared with CallRecord.getType() in getView to pick the row icon.
	 */
	private final static int TYPE_INCOMING = 1;
	private final static int TYPE_OUTGOING = 2;
	private final static int TYPE_MISSED = 3;

	public PhoneRecordAdapter(Context context, List<CallRecord> result) {
		super();
		this.records = result;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int arg0) {
		return records.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the item id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and looks up the child views only for a new row; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_phone_list, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.text_record_name);
			viewHolder.typeIcon = (ImageView) convertView
					.findViewById(R.id.image_outgo_ico);
			viewHolder.unreadCountText = (TextView) convertView
					.findViewById(R.id.text_unread_count);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.text_record_time);
			viewHolder.selectIcon = (ImageView) convertView
					.findViewById(R.id.image_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CallRecord record = records.get(position);
		// Each listed type hides the count text. A type outside 1 to 3 leaves the icon and count
		// visibility as the recycled row had them.
		switch (record.getType()) {
		case TYPE_INCOMING:
			viewHolder.typeIcon.setImageResource(R.drawable.phone_list_incom_ico);
			viewHolder.unreadCountText.setVisibility(View.GONE);
			break;
		case TYPE_OUTGOING:
			viewHolder.typeIcon.setImageResource(R.drawable.phone_list_outgo_ico);
			viewHolder.unreadCountText.setVisibility(View.GONE);
			break;
		case TYPE_MISSED:
			viewHolder.unreadCountText.setVisibility(View.GONE);
			viewHolder.typeIcon.setImageResource(R.drawable.phone_list_missed_ico);
			break;
		}

		// Falls back to the raw number when there is no contact or the contact has no name.
		if (record.getContact() != null && record.getContact().getName() != null) {
			viewHolder.nameText.setText(record.getContact().getName());
		} else {
			viewHolder.nameText.setText(record.getNumber());
		}
		// The count text is filled on every bind, though the three listed types keep it hidden.
		viewHolder.unreadCountText.setText(String.valueOf(record.getNewFlag()));
		viewHolder.timeText.setText(record.getDate());
		
		if(record.selected) {
			viewHolder.selectIcon.setImageResource(R.drawable.mms_list_selected_ico);
		} else {
			viewHolder.selectIcon.setImageResource(R.drawable.mms_list_noselected_ico);
		}
		
		if(PhoneListActivity.isDeleteMode)
			viewHolder.selectIcon.setVisibility(View.VISIBLE);
		else 
			viewHolder.selectIcon.setVisibility(View.GONE);
		
		return convertView;
	}

	class ViewHolder {

		TextView nameText;
		ImageView typeIcon;
		TextView unreadCountText;
		TextView timeText;
		ImageView selectIcon;
	}

}
