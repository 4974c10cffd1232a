/*
 * A content provider serving two tables, deskitem and simcontact, from one shared SQLite helper.
 * Its URI matcher maps each table path to a code, table() turns that code into the table name, and
 * every query, insert, update and delete goes through table(). Every write sends a change
 * notification on the URI it was given. Cursors from query are registered on the same URI, so they
 * learn of these changes. The favorites table is created in the same database but has no URI here.
 */
package com.evvivex.elnevex.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own desk-item provider (ProviderUris): the contacts of the home's contact cells
 * (deskitem) and the contacts put on home cells from the pickers (simcontact), each row by cell
 * position. Its database, elnevex.db, also holds the home's favorites table, which the model
 * reads and writes directly.
 */
public class DeskItemProvider extends ContentProvider {

	public static final String TABLE_FAVORITES = "favorites";
	static final String TABLE_DESK_ITEM = "deskitem";
	static final String TABLE_SIM_CONTACT = "simcontact";

	/**
	 * Only the bare table paths are registered; codes 1 and 2 are what table() maps back to names.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ProviderUris.AUTHORITY, TABLE_DESK_ITEM, 1);
		MATCHER.addURI(ProviderUris.AUTHORITY, TABLE_SIM_CONTACT, 2);
	}

	private static DatabaseHelper helper;

	public static synchronized DatabaseHelper getDatabaseHelper(Context context) {
		// The helper is a single static, rebuilt only when called with a different application
		// context, so all callers share one database connection.
		if (helper == null || helper.context != context.getApplicationContext()) {
			helper = new DatabaseHelper(context.getApplicationContext());
		}
		return helper;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * An unmatched URI, including the favorites path or one with an id appended, throws
	 * IllegalArgumentException before any database work.
	 */
	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case 1:
			return TABLE_DESK_ITEM;
		case 2:
			return TABLE_SIM_CONTACT;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * A writable database is opened even for queries; SQLiteOpenHelper keeps it open, so repeated
	 * calls reuse it.
	 */
	private SQLiteDatabase db() {
		return getDatabaseHelper(getContext()).getWritableDatabase();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = db().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// This ties the cursor to the URI, so the notifyChange calls in insert, update and delete
		// reach anyone watching the result.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/" + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 when the row cannot be written; the caller then gets
		// null and no notification is sent.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db().delete(table(uri), selection, selectionArgs);
		// The notification goes out even when nothing was deleted; update below does the same.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		private final Context context;

		DatabaseHelper(Context context) {
			// The database file is elnevex.db at schema version 1; the tables are created only
			// when the file does not exist yet.
			super(context, "elnevex.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (_id INTEGER PRIMARY KEY, title TEXT,"
					+ " intent TEXT, container INTEGER, screen INTEGER, appsort INTEGER,"
					+ " cellX INTEGER, cellY INTEGER, spanX INTEGER DEFAULT 1, spanY INTEGER DEFAULT 1,"
					+ " itemType INTEGER, appWidgetId INTEGER DEFAULT -1, appstyle INTEGER DEFAULT 0)");
			// The name and number stay columns 1 and 2: ContactsManager.getSimContact reads them
			// by index. A new row for a position replaces the old one.
			db.execSQL("CREATE TABLE " + TABLE_DESK_ITEM + " (_id INTEGER PRIMARY KEY, name TEXT,"
					+ " number TEXT, position INTEGER UNIQUE ON CONFLICT REPLACE, contactid TEXT)");
			// As in deskitem, inserting a second row for the same position removes the first one,
			// so each position holds at most one contact.
			db.execSQL("CREATE TABLE " + TABLE_SIM_CONTACT + " (_id INTEGER PRIMARY KEY, name TEXT,"
					+ " number TEXT, position INTEGER UNIQUE ON CONFLICT REPLACE)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
