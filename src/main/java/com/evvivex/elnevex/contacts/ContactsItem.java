/*
 * Holds one contact row's name, phone, avatar, ids, sort key and selection flags, and travels
 * between components as a Parcel. The Parcel constructor and writeToParcel must agree field by
 * field, and CREATOR is what the platform calls to rebuild an item from a Parcel. Items sort by
 * sortName ignoring case, and getDisplayName picks the text a list row shows.
 */
package com.evvivex.elnevex.contacts;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvivex.elnevex.sms.Showable;

public class ContactsItem implements Parcelable,Showable,Comparable{

    private String name;
    private String  phone;
    private Bitmap avatar;
    private boolean starred;        // Flag for "List selection mode"
    /**
     * Key read by compareSortName; it must be non-null on both items being compared, since each
     * side is upper-cased.
     */
    private String sortName;
    public boolean checked = false;
    private String contactId;
    private String photoId;
    private boolean selected = false;

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
	public String getDisplayName() {
    	if(name!=null && name.length()!=0)
    		return name;
    	else
    		return phone;
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for anything but a ContactsItem, so sorting a list that mixes
        // types fails.
        return compareSortName((ContactsItem) another);
    }

    public int compareSortName(ContactsItem another){
    	// Upper-casing both sides makes the order case-blind: "anna" against "Bob" compares "ANNA"
    	// with "BOB" and returns a negative value, so anna sorts first. Plain String order would
    	// put "Bob" first, since uppercase letters sort before lowercase ones.
    	return sortName.toUpperCase().compareTo(another.sortName.toUpperCase());
    }
    
    public ContactsItem() {
    	
    }
    
    /**
     * Must read fields in exactly the order writeToParcel writes them: name, phone, avatar,
     * starred, contactId, photoId, checked, sortName, selected. Adding a field means changing
     * both methods at the same position.
     */
    protected ContactsItem(Parcel in) {
        name = in.readString();
        phone = in.readString();
        avatar = in.readParcelable(Bitmap.class.getClassLoader());
        starred = in.readByte() != 0;
        contactId = in.readString();
        photoId = in.readString();
        checked = in.readByte() != 0;
        sortName = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeParcelable(avatar, flags);
        // Each boolean goes out as one byte, 1 or 0, and the constructor turns it back with != 0.
        dest.writeByte((byte) (starred ? 1 : 0));
        dest.writeString(contactId);
        dest.writeString(photoId);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(sortName);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * The platform finds this static field by name when rebuilding items from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<ContactsItem> CREATOR = new Creator<ContactsItem>() {
        @Override
        public ContactsItem createFromParcel(Parcel in) {
            return new ContactsItem(in);
        }

        @Override
        public ContactsItem[] newArray(int size) {
            return new ContactsItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public boolean getStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    /** Batch mode marks a row through setStarred, so the mark is read from there. */
    public boolean isChecked() {
        return starred;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public static Creator<ContactsItem> getCreator() {
        return CREATOR;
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
