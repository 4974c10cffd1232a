/*
 * Holds one call-log row as PhoneListActivity builds it: provider row id, number, cached name,
 * matched contact, call type, a display-ready date string and a flag for new missed calls.
 */
package com.elnevex.phone;

import com.evvivex.elnevex.contacts.ContactsItem;

public class CallRecord{
	 private ContactsItem contact;
     private int id;
	 private String name;
	 private  String number;
	 private  String date;
	 private  int type;
	 /**
	  * Set to 1 by PhoneListActivity only for missed calls whose NEW column is 1; otherwise it
	  * stays 0.
	  */
	 private  int newFlag;
	 
	 /**
	  * Public and mutable so that delete mode can toggle it directly on tap; the delete button
	  * removes every record on the page that has it set.
	  */
	 public boolean selected = false;

	public ContactsItem getContact() {
		return contact;
	}
	public void setContact(ContactsItem contact) {
		this.contact = contact;
	}
	public int getId() {
	    return id;
	}
	public void setId(int id) {
	    this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
    public int getNewFlag() {
        return newFlag;
    }
    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }
	
}
