package com.evvivex.elnevex.sms;

import com.evvivex.elnevex.contacts.ContactsItem;

/**
 * Told when a contact row is ticked or unticked in a selection list.
 */
public interface SelectChangeListener {

	void onItemSelected(ContactsItem item);

	void onItemDeselected(ContactsItem item);
}
