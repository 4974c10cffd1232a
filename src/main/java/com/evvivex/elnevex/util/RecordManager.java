/*
 * An SQLite helper used as a process-wide singleton: getInstance creates it once, getUserUid keeps
 * an id in separate preferences, and doRecord adds one row per action to the record table, which
 * onCreate builds the first time getWritableDatabase opens the database.
 */
package com.evvivex.elnevex.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.UUID;

/**
 * Keeps the user's id and a record of what the user does (record/ actions), in record.db.
 */
public class RecordManager extends SQLiteOpenHelper {

	private static RecordManager instance;

	private final Context context;

	public static synchronized RecordManager getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding on to an activity that was
			// passed in.
			instance = new RecordManager(context.getApplicationContext());
		}
		return instance;
	}

	private RecordManager(Context context) {
		super(context, "record.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The user's id, made once and kept where the web pages read it ("shared_uid"). */
	public synchronized String getUserUid() {
		SharedPreferences prefs = context.getSharedPreferences("shared_uid", Context.MODE_PRIVATE);
		String uid = prefs.getString("shared_uid_key", null);
		// Only the first call makes an id, and synchronization stops two first callers from
		// storing different ones; a random UUID without its four dashes is 32 hex characters.
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("shared_uid_key", uid).commit();
		}
		return uid;
	}

	public void doRecord(Object action) {
		ContentValues values = new ContentValues();
		// A row keeps both the kind of action (its simple class name) and its fields as Gson JSON.
		values.put("type", action.getClass().getSimpleName());
		values.put("content", new Gson().toJson(action));
		getWritableDatabase().insert("record", null, values);
	}
}
