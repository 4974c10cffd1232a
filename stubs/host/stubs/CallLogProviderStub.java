// Stands in for Android's call log provider (authority call_log), which Robolectric does not have:
// the calls table in SQLite (through sqlite-jdbc, which runs on x86 and Arm hosts alike), answering
// the columns, selections, sort orders with their paging, updates and deletes that the phone code
// sends, and the inserts with which the host's dialer records calls.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;
import org.sqlite.JDBC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CallLogProviderStub extends ContentProvider {

	private Connection db;

	/** Registers a fresh, empty call log. */
	public static void register() {
		ProviderInfo info = new ProviderInfo();
		info.authority = CallLog.AUTHORITY;
		Robolectric.buildContentProvider(CallLogProviderStub.class).create(info);
	}

	@Override
	public boolean onCreate() {
		try {
			// The driver itself, not DriverManager: each Robolectric sandbox loads its own copy.
			db = new JDBC().connect("jdbc:sqlite::memory:", new Properties());
			try (Statement statement = db.createStatement()) {
				// The table holds only these eight columns. Any other CallLog.Calls column in a
				// projection, selection or insert fails with IllegalArgumentException here, though
				// Android's call log has it.
				statement.execute("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " number TEXT, date INTEGER, duration INTEGER DEFAULT 0, type INTEGER,"
						+ " new INTEGER DEFAULT 1, name TEXT, is_read INTEGER DEFAULT 0)");
			}
			return true;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection))
				+ " FROM calls" + where(uri, selection)
				+ (sortOrder == null ? "" : " ORDER BY " + sortOrder);
		try (PreparedStatement statement = prepare(sql, null, selectionArgs);
				ResultSet rows = statement.executeQuery()) {
			ResultSetMetaData meta = rows.getMetaData();
			String[] columns = new String[meta.getColumnCount()];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = meta.getColumnLabel(i + 1);
			}
			MatrixCursor cursor = new MatrixCursor(columns);
			while (rows.next()) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = rows.getObject(i + 1);
				}
				cursor.addRow(row);
			}
			cursor.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
			return cursor;
		} catch (SQLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		List<String> keys = new ArrayList<String>(values.keySet());
		String sql = "INSERT INTO calls (" + String.join(", ", keys) + ") VALUES ("
				+ String.join(", ", java.util.Collections.nCopies(keys.size(), "?")) + ")";
		try (PreparedStatement statement = prepare(sql, values, null)) {
			statement.executeUpdate();
			long id;
			try (Statement last = db.createStatement();
					ResultSet rows = last.executeQuery("SELECT last_insert_rowid()")) {
				id = rows.getLong(1);
			}
			notifyChange();
			return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
		} catch (SQLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		List<String> sets = new ArrayList<String>();
		for (String key : values.keySet()) {
			sets.add(key + " = ?");
		}
		return change("UPDATE calls SET " + String.join(", ", sets) + where(uri, selection), values,
				selectionArgs);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return change("DELETE FROM calls" + where(uri, selection), null, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gives the directory type here, while Android's call log provider gives
		// CONTENT_ITEM_TYPE for a calls/<id> URI.
		return CallLog.Calls.CONTENT_TYPE;
	}

	private int change(String sql, ContentValues values, String[] selectionArgs) {
		try (PreparedStatement statement = prepare(sql, values, selectionArgs)) {
			int count = statement.executeUpdate();
			if (count > 0) {
				notifyChange();
			}
			return count;
		} catch (SQLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Binds the values first, then the selection's arguments. */
	private PreparedStatement prepare(String sql, ContentValues values, String[] selectionArgs)
			throws SQLException {
		PreparedStatement statement = db.prepareStatement(sql);
		int index = 1;
		if (values != null) {
			for (String key : values.keySet()) {
				statement.setObject(index++, values.get(key));
			}
		}
		if (selectionArgs != null) {
			for (String arg : selectionArgs) {
				statement.setString(index++, arg);
			}
		}
		return statement;
	}

	/** The calls table is the only one: content://call_log/calls. */
	private static String where(Uri uri, String selection) {
		// Only the calls path passes, so calls/<id> and calls/filter/<number> throw
		// IllegalArgumentException here, though Android's call log provider answers them.
		if (!uri.getPathSegments().equals(CallLog.Calls.CONTENT_URI.getPathSegments())) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return selection == null || selection.length() == 0 ? "" : " WHERE " + selection;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
	}
}
