/*
 * A recipient bar that keeps a list of ContactEntry objects and shows it two ways: a comma list
 * cut to its last eight characters in listTextView, and a count hint in inputText. Numbers typed
 * into inputText become contacts when the field loses focus. Pressing delete on an empty field
 * drops the last contact. Every change that goes through addContact, setContacts or the key
 * listener ends in updateDisplay, which rebuilds both texts from contactList.
 */
package com.evvivex.elnevex.sms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsManager;
import com.evvivex.elnevex.sms.ContactEntry;

import java.util.ArrayList;
import java.util.List;

public class ContactsToolBar   extends RelativeLayout{
	private TextView listTextView = null;
	private EditText inputText = null;
	
	/**
	 * Delete on an empty field pops the last contact. It acts only on ACTION_UP, so one press
	 * removes one contact rather than two. It returns false so the EditText still handles the key.
	 */
	private OnKeyListener keyListener = new OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(inputText.getText().toString().length() == 0 && contactList.size() > 0
				&& event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP){
				contactList.remove(contactList.size() - 1);
				updateDisplay();
			}
			return false;
		}
	};

	public ContactsToolBar(Context context,AttributeSet attrs) {
		super(context,attrs);

		LayoutInflater.from(context).inflate(R.layout.contacts_tool_bar, this,true);

		listTextView = (TextView)this.findViewById(R.id.list_textview);
		{
			inputText = (EditText)this.findViewById(R.id.input_textview);
			inputText.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View view, boolean hasFocus) {
					// Losing focus commits the typed text as contacts and empties the field, so
					// the same text is not added again.
					if(!hasFocus){
						String phones = inputText.getText().toString();
						if(phones.length() > 0){
							addContactsFromInput(phones);
							inputText.setText(null);
						}
					}
				}
			});
			inputText.setOnKeyListener(this.keyListener);
		}

		// Created after the listeners are attached; they only read it when an event fires, which
		// is after the constructor ends.
		contactList = new ArrayList<ContactEntry>();
	}
	
	/**
	 * Does not call updateDisplay, so both texts keep their old content until the next change that
	 * does.
	 */
	public void clearContacts(){
		contactList.clear();
	}
	
	public void setPhoneOnClickListener(OnClickListener l){
		findViewById(R.id.contacts_btn).setOnClickListener(l);
	}
	public void setContactsListOnClickListener(OnClickListener l){
		listTextView.setOnClickListener(l);
	}
	
	private ArrayList<ContactEntry> contactList = null;
	/**
	 * Replaces the whole list without the duplicate check that addContact makes.
	 */
	public void setContacts(List<ContactEntry> contacts){
		contactList.clear();
		contactList.addAll(contacts);
		updateDisplay();
	}
	
	/**
	 * Skips a contact only when an entry already has an equal, non-null number. A contact with a
	 * null number is therefore always appended.
	 */
	public void addContact(ContactEntry contact){
		for(int i=0;i< contactList.size();i++){
			ContactEntry c = contactList.get(i);
			if(c.getNumber() != null && c.getNumber().equals(contact.getNumber())){
				return;
			}
		}
		contactList.add(contact);
		updateDisplay();
	}
	
	/**
	 * Splits on commas without trimming, so "123, 456" looks up "123" and " 456", space included.
	 * A piece with no match becomes a bare entry holding only the number.
	 */
	public void addContactsFromInput(String phones){
		String[] ps = phones.split(",");
		for(String p:ps){
			ContactEntry contact = ContactsManager.getInstance(this.getContext()).findContactInfoByPhone(p);
			// A number that resolves to a known contact is added as that contact, with the number given.
			if(null != contact){
				contact.setNumber(p);
				addContact(contact);
				continue;
			}
			contact = new ContactEntry();
			contact.setNumber(p);
			addContact(contact);
		}
	}
	
	/**
	 * Returns a new list, so callers can't change contactList through it. The entries in it are
	 * the same objects.
	 */
	public ArrayList<ContactEntry> getContacts(){
		ArrayList<ContactEntry> result = new ArrayList<ContactEntry>();
		result.addAll(this.contactList);
		return result;
	}
	
	// 包括List和输入框里的
	public ArrayList<ContactEntry> getAllContacts(){
		// Unlike addContactsFromInput, the typed text is not split. "123,456" becomes one entry
		// with that whole string as its number.
		ArrayList<ContactEntry> result = new ArrayList<ContactEntry>();
		result.addAll(this.contactList);
		if(inputText.getText().toString().length() > 0){
			ContactEntry entry = new ContactEntry();
			entry.setNumber(inputText.getText().toString());
			result.add(entry);
		}
		return result;
	}
	
	/**
	 * With three contacts named Ann, Bob and Carol, the joined list "Ann,Bob,Carol," has 14
	 * characters, so it is shown as "...b,Carol,". The hint becomes "...3" followed by the
	 * sms_c_count string. With one contact the hint is only cleared. With none, only the list text
	 * is cleared.
	 */
	private void updateDisplay(){
		if(contactList.size() == 0){
			this.listTextView.setText(null);
		}else{
			this.inputText.setHint(null);
			if(contactList.size() > 1){
				String hint = String.format("...%d%s", contactList.size(),
						this.getContext().getString(R.string.sms_c_count));
				this.inputText.setHint(hint);
			}
			
			StringBuilder builder = new StringBuilder();
			for(int i=0;i< contactList.size();i++){
				builder.append(contactList.get(i).getDisplayName());
				builder.append(",");
			}
			String list = builder.toString();
			if(list.length() > 8){
				this.listTextView.setText("..." + list.substring(list.length() - 8));
			}else{
				this.listTextView.setText(list);
			}
		}
	}
}
