// Stands in for Android's own SMS provider (authority "sms"), which Robolectric does not have.
// A plain SQLite store of text messages with their threads: content://sms with its inbox and sent
// boxes, one message by its _id, the threads (content://sms/conversations) and one thread's
// messages (content://sms/conversations/<thread_id>); queries, inserts, updates and deletes on them.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

public class SmsProviderStub extends ContentProvider {

	private static final int SMS = 1;
	private static final int SMS_ID = 2;
	private static final int SMS_BOX = 3;
	private static final int THREADS = 4;
	private static final int THREAD_ID = 5;

	/** The boxes by their message type (1 inbox, 2 sent). */
	private static final String[] BOXES = { null, "inbox", "sent" };

	/** One row per thread: its id and newest date. */
	private static final String THREAD_TABLE = "(SELECT thread_id, MAX(date) AS date FROM sms GROUP BY thread_id)";

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("sms", null, SMS);
		MATCHER.addURI("sms", "#", SMS_ID);
		for (int type = 1; type < BOXES.length; type++) {
			MATCHER.addURI("sms", BOXES[type], SMS_BOX);
			MATCHER.addURI("sms", BOXES[type] + "/#", SMS_ID);
		}
		MATCHER.addURI("sms", "conversations", THREADS);
		MATCHER.addURI("sms", "conversations/#", THREAD_ID);
	}

	/** Registers the store for the start and the tests. */
	public static void register() {
		ProviderInfo info = new ProviderInfo();
		info.authority = "sms";
		Robolectric.buildContentProvider(SmsProviderStub.class).create(info);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)");
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
						+ " address TEXT, person TEXT, date INTEGER, read INTEGER DEFAULT 0,"
						+ " type INTEGER DEFAULT 1, body TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		int match = MATCHER.match(uri);
		if (match == THREADS) {
			builder.setTables(THREAD_TABLE);
		} else {
			builder.setTables("sms");
			String where = where(uri, match);
			if (where != null) {
				builder.appendWhere(where);
			}
		}
		// As on the host, messages and threads come newest first unless another order is asked.
		Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection,
				whereArgs(uri, match, selectionArgs), null, null,
				TextUtils.isEmpty(sortOrder) ? "date DESC" : sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		int match = MATCHER.match(uri);
		if (match != SMS && match != SMS_BOX) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		ContentValues values = new ContentValues(initial);
		if (match == SMS_BOX) {
			values.put("type", boxType(uri));
		}
		if (!values.containsKey("date")) {
			values.put("date", System.currentTimeMillis());
		}
		if (!values.containsKey("thread_id")) {
			values.put("thread_id", threadIdFor(values.getAsString("address")));
		}
		long id = helper.getWritableDatabase().insert("sms", null, values);
		notifyChange();
		return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		int count = helper.getWritableDatabase().update("sms", values, join(where(uri, match), selection),
				whereArgs(uri, match, selectionArgs));
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		int count = helper.getWritableDatabase().delete("sms", join(where(uri, match), selection),
				whereArgs(uri, match, selectionArgs));
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) == SMS_ID ? "vnd.android.cursor.item/sms" : "vnd.android.cursor.dir/sms";
	}

	/** The row filter that the URI itself sets, with its value as the first argument, or null. */
	private static String where(Uri uri, int match) {
		switch (match) {
			case SMS_ID:
				return "_id=?";
			case SMS_BOX:
				return "type=?";
			case THREAD_ID:
				return "thread_id=?";
			case SMS:
				return null;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
		String value;
		if (match == SMS_ID || match == THREAD_ID) {
			value = uri.getLastPathSegment();
		} else if (match == SMS_BOX) {
			value = String.valueOf(boxType(uri));
		} else {
			return selectionArgs;
		}
		String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		args[0] = value;
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}

	private static String join(String uriWhere, String selection) {
		if (uriWhere == null) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? uriWhere : uriWhere + " AND (" + selection + ")";
	}

	private static int boxType(Uri uri) {
		String box = uri.getPathSegments().get(0);
		for (int type = 1; type < BOXES.length; type++) {
			if (BOXES[type].equals(box)) {
				return type;
			}
		}
		return 1;
	}

	/** The thread of an address: the one it already has, or a new one. */
	private long threadIdFor(String address) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Threads are matched on the exact address text in this stub, so "+8613800000000" and
		// "13800000000" get two threads, unlike the host, which matches phone numbers loosely when
		// it finds a thread.
		String key = address == null ? "" : address;
		Cursor cursor = db.query("threads", new String[] { "_id" }, "address=?", new String[] { key },
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		ContentValues thread = new ContentValues();
		thread.put("address", key);
		return db.insert("threads", null, thread);
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
	}
}
