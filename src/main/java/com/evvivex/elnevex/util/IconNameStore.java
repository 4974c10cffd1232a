/*
 * Reads rows of the iconname table from a SQLite database at a fixed absolute path and turns them
 * into maps from a component key to a target string. Each loader opens its own handle through
 * openDatabase, walks the cursor once, and closes both cursor and database in its finally block.
 * Any exception, such as a missing table or column, ends the walk early and returns whatever
 * entries were collected, so an empty map is a possible result rather than an error.
 */
package com.evvivex.elnevex.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class IconNameStore
{
	public static final String CONTACTS_PACKAGE = "com.android.contacts2";
	public static final String MMS_PACKAGE      = "com.android.mms";

	private static final String EXTRA_DB_NAME    = "extra.db";
	private static final String DATABASE_DIR     = "/data/data/com.android.launcher5.elnevex/databases";
	private static final String COLUMN_SOURCE    = "source";
	private static final String COLUMN_TARGET    = "target";
	private static final String COLUMN_ACTIVITY  = "activity";

	/**
	 * Opens the database, creating the file if it is absent, and leaves closing to the caller.
	 */
	private static SQLiteDatabase openDatabase()
	{
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
			DATABASE_DIR + "/" + EXTRA_DB_NAME, null);
		return db;
	}

	public static HashMap<String, String> loadIconNames(boolean enabled)
	{
		HashMap<String, String> iconNames = new HashMap<String, String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = openDatabase();

			String sql = "";
			// When enabled is true only rows whose system column is 'old' are read; otherwise
			// every row is read.
			if(enabled){
				sql = "select * from iconname where system = 'old'";
			} else {
				sql = "select * from iconname";
			}
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0)
			{
				if (cursor.moveToFirst())
				{
					int sourceId = cursor.getColumnIndexOrThrow(COLUMN_SOURCE);
					int targetId = cursor.getColumnIndexOrThrow(COLUMN_TARGET);
					int activityId = cursor.getColumnIndexOrThrow(COLUMN_ACTIVITY);
					do
					{
						String sourceKey = cursor.getString(sourceId);
						String target = cursor.getString(targetId);
						String activity = cursor.getString(activityId);
						// Keys are chosen in order: a source of "empty" (after trimming) keys by
						// activity alone, otherwise a non-empty activity keys by source plus
						// activity, otherwise the key is the source alone. Rows with a null source
						// or target are skipped, and a later row with the same key overwrites an
						// earlier one.
						if (activity != null && sourceKey != null && target != null && "empty".equals(sourceKey.trim()))
						{
							iconNames.put(activity.trim(), target.trim());
						}
						else if (activity != null && sourceKey != null && target != null && (!activity.equals("")))
						{
							// For example, source "a.b" with activity "C" gives the key "a.b.C".
							sourceKey = sourceKey.trim() + "." + activity.trim();
							iconNames.put(sourceKey, target.trim());
						}
						else if (sourceKey != null && target != null)
						{
							iconNames.put(sourceKey.trim(), target.trim());
						}
					} while (cursor.moveToNext());
				}
			}
		}
		catch (Exception e)
		{
			// ignored, the names read so far are returned
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
			}
		}
		return iconNames;
	}

	public static HashMap<String, String> loadAppIconNames()
	{
		HashMap<String, String> iconNames = new HashMap<String, String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = openDatabase();
			// Only rows whose target is one of the two package constants are read.
			cursor = db.rawQuery("select * from iconname" + " where target = '" + MMS_PACKAGE + "' or " + "target = '" + CONTACTS_PACKAGE + "'", null);
			if (cursor.getCount() > 0)
			{
				if (cursor.moveToFirst())
				{
					int sourceId = cursor.getColumnIndexOrThrow(COLUMN_SOURCE);
					int targetId = cursor.getColumnIndexOrThrow(COLUMN_TARGET);
					int activityId = cursor.getColumnIndexOrThrow(COLUMN_ACTIVITY);
					do
					{
						String key = "";
						String activity = cursor.getString(activityId);

						if (activity != null && !"".equals(activity))
						{
							// A null source throws here, which ends the walk and keeps the entries
							// read so far.
							key = cursor.getString(sourceId).trim() + '.' + activity.trim();
							iconNames.put(key, cursor.getString(targetId).trim());
						}
						else
						{
							key = cursor.getString(sourceId).trim();
							// In this branch the target is stored as read, untrimmed and possibly
							// null.
							iconNames.put(key, cursor.getString(targetId));
						}
					} while (cursor.moveToNext());
				}
			}
		}
		catch (Exception e)
		{
			// ignored, the names read so far are returned
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
			}
		}
		return iconNames;
	}

}
