/*
 * Adapter over a private copy of the recipient list, which the delete-recipient screen edits. Rows
 * are removed by position, and each removal refreshes the list.
 */
package com.evvivex.elnevex.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picked recipients, one row each; a row can be taken out by its position.
 */
public class ContactsAdapter extends BaseAdapter {

	private Context context;
	private List<ContactEntry> items;

	public ContactsAdapter(Context context, List<ContactEntry> items) {
		this.context = context;
		// Copying means removals here never change the caller's list; a null list gives an empty
		// adapter.
		this.items = new ArrayList<ContactEntry>();
		if (items != null) {
			this.items.addAll(items);
		}
	}

	/**
	 * This returns the internal list itself; changing it directly skips notifyDataSetChanged.
	 */
	public List<ContactEntry> getItems() {
		return items;
	}

	public void removeItem(int position) {
		// A position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
		items.remove(position);
		notifyDataSetChanged();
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
		// The id is just the position, so ids shift after a removal.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		if (view == null) {
			// A recycled row is filled again below without being inflated.
			view = LayoutInflater.from(context).inflate(R.layout.contacts_del, null);
		}
		ContactEntry item = items.get(position);
		((TextView) view.findViewById(R.id.name_textview)).setText(item.getDisplayName());
		((TextView) view.findViewById(R.id.number_textview)).setText(item.getNumber());
		return view;
	}
}
