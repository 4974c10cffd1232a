/*
 * Opens a SQLite database through SQLiteOpenHelper and, on first creation, builds one city_table
 * with columns for a name, the current weather and temperature, three numbered forecast slots, and
 * a high and a low temperature. An upgrade only prints the old and new version, so the schema
 * stays as first created.
 */
package com.evvivex.elnevex.widget.weather.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CityDbHelper extends SQLiteOpenHelper {

	public CityDbHelper(Context context, String name, 
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Columns other than _id have no declared type, so SQLite stores each value with whatever type
	 * it is given.
	 */
	static final String CREATE_TABLE_SQL = 
			   "create table city_table(_id integer primary key autoincrement,"
			   + "name,weather,temperature,name_0,name_1,name_2,weather_0,weather_1,weather_2,"
			   + "temperature_0,temperature_1,temperature_2,height_temp,low_temp)";
			
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		System.out.println("---------"+oldVersion
				+"------->"+newVersion);
	}

}
