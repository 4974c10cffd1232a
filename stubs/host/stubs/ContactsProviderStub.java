// Stands in for Android's contacts provider (authorities com.android.contacts and the old
// contacts), which Robolectric does not have. Raw contacts and their data rows (name, phone,
// photo) live in SQLite; it answers the URIs, columns and operations that the app's
// ContactsManager uses: the phone rows, the data rows, the number lookups (matched loosely, as the
// host does), inserts, updates and deletes, batches, and each raw contact's display photo.
package stubs;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ContactsProviderStub extends ContentProvider {
	private static final String NAME = "'vnd.android.cursor.item/name'";
	private static final String PHONE = "'vnd.android.cursor.item/phone_v2'";
	private static final String PHOTO = "'vnd.android.cursor.item/photo'";

	private static final int RAW_CONTACTS = 1;
	private static final int RAW_CONTACT = 2;
	private static final int RAW_CONTACT_PHOTO = 3;
	private static final int DATA = 4;
	private static final int PHONES = 5;
	private static final int PHONES_FILTER = 6;
	private static final int PHONE_LOOKUP = 7;
	private static final int LEGACY_PHONES_FILTER = 8;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		matcher.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT);
		matcher.addURI(ContactsContract.AUTHORITY, "raw_contacts/#/display-photo", RAW_CONTACT_PHOTO);
		matcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
		matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		matcher.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
		matcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		matcher.addURI("contacts", "phones/filter/*", LEGACY_PHONES_FILTER);
	}

	private SQLiteDatabase db;

	/** Registers a fresh, empty provider under both authorities. */
	public static void register() {
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY + ";contacts";
		Robolectric.buildContentProvider(ContactsProviderStub.class).create(info);
	}

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Only these columns exist, so a projection or selection naming any other
				// ContactsContract column fails here, where Android's contacts tables have it.
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " account_name TEXT, account_type TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT, data1 TEXT, data2 TEXT,"
						+ " data3 TEXT, data4 TEXT, data5 TEXT, data15 BLOB)");
				// One contact per raw contact. As on the host, a contact without a name is shown
				// under its number.
				db.execSQL("CREATE VIEW view_names AS SELECT r._id AS raw_contact_id, COALESCE("
						+ "(SELECT NULLIF(n.data1, '') FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = " + NAME + "),"
						+ "(SELECT p.data1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = " + PHONE + ")) AS display_name,"
						+ " (SELECT f._id FROM data f WHERE f.raw_contact_id = r._id AND f.mimetype = " + PHOTO
						+ " AND f.data15 IS NOT NULL) AS photo_id FROM raw_contacts r");
				db.execSQL("CREATE VIEW view_data AS SELECT data.*, data.raw_contact_id AS contact_id,"
						+ " data.raw_contact_id AS lookup, v.display_name AS display_name, v.display_name AS sort_key,"
						+ " NULL AS phonetic_name, v.photo_id AS photo_id"
						+ " FROM data JOIN view_names v ON v.raw_contact_id = data.raw_contact_id");
				db.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = " + PHONE);
				db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, display_name,"
						+ " data1 AS number, photo_id, lookup FROM view_phones");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Querying raw_contacts or raw_contacts/<id> throws here, though insert and delete accept
		// those URIs; Android's contacts provider answers both.
		switch (matcher.match(uri)) {
		case DATA:
			return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES:
			return db.query("view_phones", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES_FILTER:
			return matchNumber("view_phones", "data1", projection, uri.getLastPathSegment());
		case PHONE_LOOKUP:
		case LEGACY_PHONES_FILTER:
			return matchNumber("view_phone_lookup", "number", projection, uri.getLastPathSegment());
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** The rows whose number is the given one, compared loosely as the host does. */
	private Cursor matchNumber(String view, String numberColumn, String[] projection, String number) {
		Cursor all = db.query(view, null, null, null, null, null, null);
		String[] columns = projection != null ? projection : all.getColumnNames();
		MatrixCursor result = new MatrixCursor(columns);
		try {
			while (all.moveToNext()) {
				if (PhoneNumberUtils.compare(all.getString(all.getColumnIndexOrThrow(numberColumn)), number)) {
					MatrixCursor.RowBuilder row = result.newRow();
					for (String column : columns) {
						row.add(all.getString(all.getColumnIndexOrThrow(column)));
					}
				}
			}
		} finally {
			all.close();
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (matcher.match(uri)) {
		case RAW_CONTACTS:
			id = db.insertOrThrow("raw_contacts", "account_name", values);
			break;
		case DATA:
			id = db.insertOrThrow("data", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		changed();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only the data URI can be updated here. Android's contacts provider also updates raw
		// contacts and other tables, which throw IllegalArgumentException in this stub.
		if (matcher.match(uri) != DATA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = db.update("data", values, selection, selectionArgs);
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		switch (matcher.match(uri)) {
		case RAW_CONTACT: {
			// Deleting a raw contact removes its data rows with it.
			String[] id = new String[] { uri.getLastPathSegment() };
			db.delete("data", "raw_contact_id = ?", id);
			count = db.delete("raw_contacts", "_id = ?", id);
			break;
		}
		case DATA:
			count = db.delete("data", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		changed();
		return count;
	}

	/** All operations apply, or none. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (matcher.match(uri) != RAW_CONTACT_PHOTO) {
			throw new FileNotFoundException(uri.toString());
		}
		Cursor cursor = db.query("data", new String[] { "data15" }, "raw_contact_id = ? AND mimetype = " + PHOTO
				+ " AND data15 IS NOT NULL", new String[] { uri.getPathSegments().get(1) }, null, null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
			throw new FileNotFoundException(uri.toString());
		}
		try {
			File file = File.createTempFile("photo", null, getContext().getCacheDir());
			file.deleteOnExit();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(cursor.getBlob(0));
			} finally {
				out.close();
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		} finally {
			cursor.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI in this stub. Android's contacts provider gives a MIME type for
		// the URIs it serves, such as the phone rows' directory type.
		return null;
	}

	/** Tells the observers of the phone rows, as the host's provider tells those of its authority. */
	private void changed() {
		getContext().getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
	}
}
