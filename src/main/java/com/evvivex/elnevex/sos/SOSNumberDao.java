/*
 * Reads and writes emergency contacts in the table created by SOSDatabaseHelper. Each write opens
 * a database from the helper and closes it when done; reads build a fresh list by walking a cursor
 * row by row.
 */
package com.evvivex.elnevex.sos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SOSNumberDao {

	private SOSDatabaseHelper helper;
	
	public SOSNumberDao(Context context){
		helper = new SOSDatabaseHelper(context);
	}
	
	public void insert(ContactBean contact){
		insertNumber(contact.getPhone(), contact.getName(), contact.getMode());
	}
	
	/**
	 * A null phone or name is stored as SQL NULL; duplicates are not checked, so the same number
	 * can be inserted twice.
	 */
	public void insertNumber(String phoneNumber, String name, int mode){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(helper.COLUMN_PHONE, phoneNumber);
		values.put(helper.COLUMN_NAME, name);
		values.put(helper.COLUMN_MODE, mode);
		db.insert(helper.TABLE_NAME, null, values);
		db.close();
	}
	
	/**
	 * Both phone and mode must match, and every matching row is removed, so duplicates go
	 * together; true means at least one row was deleted.
	 */
	public boolean deleteNumber(String phoneNumber, int mode){
		SQLiteDatabase db = helper.getWritableDatabase();
		int rows = db.delete(helper.TABLE_NAME, helper.COLUMN_PHONE+"=? and "
				+helper.COLUMN_MODE+"=?", new String[]{phoneNumber, mode+""});
		db.close();
		return rows > 0;
	}
	
	public List<ContactBean> queryContacts(){
		List<ContactBean> contacts = new ArrayList<ContactBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select "+helper.COLUMN_PHONE+","
				+helper.COLUMN_NAME+","+helper.COLUMN_MODE+" from "+helper.TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			ContactBean contact = new ContactBean();
			contact.setPhone(cursor.getString(0));
			contact.setName(cursor.getString(1));
			contact.setMode(cursor.getInt(2));
			contacts.add(contact);
		}
		cursor.close();
		return contacts;
	}
	
	public List<String> queryPhoneNumbers(){
		List<String> numbers = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select "+helper.COLUMN_PHONE
				+" from "+helper.TABLE_NAME+" where "
				+helper.COLUMN_MODE + " = ? ";
		// Only mode 0 rows are returned, in the order SQLite yields them; an empty table gives an
		// empty list, not null.
		Cursor cursor = db.rawQuery(sql, new String[]{"0"});
		while(cursor.moveToNext()){
			numbers.add(cursor.getString(0));
		}
		cursor.close();
		return numbers;
	}
	
	public int countBlacklist() {
		SQLiteDatabase db = this.helper.getReadableDatabase();
		String sql = "select count(1) from blacktb";
		Cursor c = db.rawQuery(sql, null);
		try {
			// A count query yields one row, so the 0 branch is only a guard; finally closes the
			// cursor even if reading throws.
			if (c.moveToNext()) {
				return c.getInt(0);
			}
			return 0;
		} finally {
			c.close();
		}
	}
}
