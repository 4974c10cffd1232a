/*
 * Holds one contact's name, number, sort key, ids and flags, and orders contacts by sort key
 * without regard to case so lists of them can be sorted. getDisplayName falls back to the number
 * when there is no name.
 */
package com.evvivex.elnevex.sms;

import java.io.Serializable;

/**
 * 联系人实体类
 *
 */
public class ContactEntry implements Showable, Serializable,Comparable  {

    private boolean flagged ;
    private String name ;
    private String number ;
    private String sortKey;
    private String contactId ;
    private String photoId ;

    // 是否被选中
    public boolean selected = false;
    /**
     * Kept apart from the public selected field; isChecked and setChecked read and write only this
     * one.
     */
    private boolean checked = false;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String getDisplayName() {
        // A null or empty name returns the number, which may itself be null.
        if(name == null || name.length() == 0)
            return number;
        else
            return name;
    }

    public ContactEntry(){

    }

    /**
     * Casts the argument, so comparing with anything that is not a ContactEntry throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object arg0) {

        return compareSortKey((ContactEntry)arg0);
    }

    /**
     * Upper-cases both keys before comparing, so "abc" and "ABC" give 0; a null sortKey on either
     * side throws NullPointerException.
     */
    public int compareSortKey(ContactEntry other) {

        return sortKey.toUpperCase().compareTo(other.sortKey.toUpperCase());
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


    public boolean isFlagged() {
        return flagged;
    }


    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }


    public String getSortKey() {
        return sortKey;
    }


    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }


    public String getContactId() {
        return contactId;
    }


    public void setContactId(String contactId) {
        this.contactId = contactId;
    }


    public String getPhotoId() {
        return photoId;
    }


    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }
}
