package com.evvivex.elnevex.preset;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

/**
 * WorkspaceParser counts an item as stored only when the returned id is zero or more.
 */
public interface FavoritesWriter {
	/**
	 * Writes an oldwidget data into the database. 
	 * @param db database to write to
	 * @param values base values assigned into ContentValues
	 * @param pm package manager
	 * @return item ID if the item was inserted,<br/>
	 * a negative value if the item was not inserted into the database
	 */
	public long insertWidget(SQLiteDatabase db, ContentValues values, PackageManager pm);
	
	/**
	 * Writes an application data into the database. 
	 * @param db database to write to
	 * @param values base values assigned into ContentValues
	 * @param pkg package name
	 * @param cls class name
	 * @param pm package manager
	 * @param main main activity to launch
	 * @return item ID if the item was inserted,<br/>
	 * a negative value if the item was not inserted into the database
	 */
	public long insertApp(SQLiteDatabase db, ContentValues values, String pkg, String cls,
			PackageManager pm, Intent main);
	/**
	 * WorkspaceParser calls this when parsing throws, after some items may already be written.
	 */
	public boolean clearItems(SQLiteDatabase db);
}
