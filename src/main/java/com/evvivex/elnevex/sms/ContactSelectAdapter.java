/*
 * Lists every contact from ContactsManager with a check box, using each item's starred flag as its
 * checked state. A click flips that flag, redraws the row in place and reports the change to the
 * optional SelectChangeListener. Clicks arrive only once this adapter is also set as the list's
 * item click listener.
 */
package com.evvivex.elnevex.sms;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsItem;
import com.evvivex.elnevex.contacts.ContactsManager;
import com.evvivex.elnevex.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectAdapter extends BaseAdapter  implements AdapterView.OnItemClickListener{

	private Context context ;
	private List<ContactsItem> items;
	private  SelectChangeListener listener ;

	/**
	 * Copies the manager's list references into a new list at construction, so later additions or
	 * removals in the manager do not show in this adapter.
	 */
	public  ContactSelectAdapter(Context context)
	{
		this.context = context;
		ContactsManager contactsMgr = ContactsManager.getInstance(context);
		items = new ArrayList<ContactsItem>();
		List<ContactsItem> list = contactsMgr.getAllContacts();
		items.addAll(list);
	}


	public void setSelectChangeListener(SelectChangeListener listener)
	{
		this.listener = listener;
	}

	

	public Object getItem(int i) {
		return items.get(i);
	}

	public int getCount() {
		return items.size();
	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * Reuses the recycled view when given one, and always rebinds it for the new position.
	 */
	public View getView(int position, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.contacts_item, null);
		}
		bindView(view, position);
		return view;
	}

	

	/**
	 * Starred rows get a light gray background and a ticked box, others white and unticked; both
	 * branches set the colour, so a recycled row never keeps a stale one.
	 */
	private void bindView(View view, int i) {
		TextView name = (TextView) view.findViewById(R.id.name_textview);
		TextView number = (TextView) view.findViewById(R.id.number_textview);
		CheckBox cb = (CheckBox) view.findViewById(R.id.item_cb);
		ContactsItem item = items.get(i);
		if(item.getStarred())
			view.setBackgroundColor(Color.LTGRAY); 
		else
			view.setBackgroundColor(Color.WHITE); 
		
		name.setText(item.getName());
		number.setText(item.getPhone());
		cb.setChecked(item.getStarred());
	}

	/**
	 * Flips starred on the shared ContactsItem and rebinds only the clicked view instead of
	 * calling notifyDataSetChanged; the listener then gets onItemSelected when the item became
	 * starred and onItemDeselected otherwise.
	 */
	@Override

	public void onItemClick(AdapterView<?> adapterview, View view, int position,
			long l) {
		ContactsItem item = items.get(position);
		item.setStarred(!item.getStarred());
		
		AppLogger.debug("contasts", "onItemClick :" + position);
		
		bindView(view, position);
		if(listener != null)
		{
			if(item.getStarred())
				listener.onItemSelected(item); 
			else
				listener.onItemDeselected(item);
		}
			
	}
	
}
