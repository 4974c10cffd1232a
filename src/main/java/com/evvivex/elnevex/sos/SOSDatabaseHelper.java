/*
 * Opens the SQLite file sosnumber.db, whose single table holds emergency contacts as rows of
 * autoincrement id, phone, name and integer mode; SOSNumberDao does its reads and writes through
 * this helper.
 */
package com.evvivex.elnevex.sos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SOSDatabaseHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	public static final String TABLE_NAME = "sosnumbertb";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_MODE = "mode";
	public static final String COLUMN_NAME = "name";
	
	public SOSDatabaseHelper(Context context){
		super(context, "sosnumber.db", null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table " + TABLE_NAME + "("
				+ "_id integer primary key autoincrement,"
				+ COLUMN_PHONE + " text,"
				+ COLUMN_NAME + " text,"
				+ COLUMN_MODE + " integer)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it empty, so stored contacts do not
		// survive an upgrade.
		db.execSQL("drop table " + TABLE_NAME);
		onCreate(db);
	}

}
