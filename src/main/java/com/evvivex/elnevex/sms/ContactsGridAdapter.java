/*
 * Shows a growable list of picked contacts as text cells labelled with each display name. addItem
 * and removeItem change the list and refresh any attached view at once.
 */
package com.evvivex.elnevex.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsItem;

import java.util.ArrayList;

public class ContactsGridAdapter extends BaseAdapter {

	/**
	 * Starts empty and grows only through addItem.
	 */
	ArrayList<ContactsItem> items = new ArrayList();
	private Context context;

	public ContactsGridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.contacts_textview, null);
		}
		bindView(view, position);
		return view;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	public void addItem(ContactsItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Removes the first entry equal to item under ContactsItem.equals; if none matches, the list
	 * is unchanged but the view still refreshes.
	 */
	public void removeItem(ContactsItem item) {
		items.remove(item);
		notifyDataSetChanged();
	}

	private void bindView(View view, int i) {
		ContactsItem item = items.get(i);
		TextView tx = (TextView) view.findViewById(R.id.phone_textview);
		tx.setText(item.getDisplayName());
	}

}
