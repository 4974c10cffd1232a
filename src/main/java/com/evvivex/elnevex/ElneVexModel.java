/*
 * Keeps the home's cell items and the list of launchable apps in step with the favorites table.
 * load reads the table, filling it first from the preset or the shipped XML when it is empty. It
 * turns each row into a shortcut, contact cell or old widget, lays it out by its slot, and then
 * lays the desk-item contact names over the contact cells. Add, delete, move and contact calls
 * change both the shared workspaceItems list and the database, and several ask the home activity
 * to redraw on its UI thread. In memory, an item's screen and cell are derived from its slot
 * (appsort) by place.
 */
package com.evvivex.elnevex;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.util.Xml;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsItem;
import com.evvivex.elnevex.info.ApplicationInfo;
import com.evvivex.elnevex.info.ItemInfo;
import com.evvivex.elnevex.info.OldExtraWidgetInfo;
import com.evvivex.elnevex.info.ShortcutInfo;
import com.evvivex.elnevex.preset.FavoritesWriter;
import com.evvivex.elnevex.preset.PresetLoader;
import com.evvivex.elnevex.provider.DeskItemProvider;
import com.evvivex.elnevex.provider.ProviderUris;
import com.evvivex.elnevex.util.AppPrefs;
import com.evvivex.elnevex.util.XmlUtils;

import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The home's data: the items of its cells, kept in the favorites table of elnevex.db, and the
 * installed apps. On first run the favorites come from the device preset (PresetLoader) or the
 * default that ships with the app.
 */
public class ElneVexModel implements FavoritesWriter {

	/**
	 * Static, so every model instance shares it; loadWorkspace clears and refills it, and the
	 * lookups below scan it in list order.
	 */
	public static final List<ItemInfo> workspaceItems = new ArrayList<ItemInfo>();

	private final Context context;
	private final IconCache iconCache;
	private final AllAppsList allAppsList = new AllAppsList();
	/**
	 * Columns and rows per screen from resources; their product is the slot count of one screen,
	 * which place divides by.
	 */
	private final int countX;
	private final int countY;

	public static class AllAppsList {
		public final ArrayList<ApplicationInfo> data = new ArrayList<ApplicationInfo>();
	}

	public ElneVexModel(Context context, IconCache iconCache) {
		this.context = context;
		this.iconCache = iconCache;
		countX = context.getResources().getInteger(R.integer.workspace_count_x);
		countY = context.getResources().getInteger(R.integer.workspace_count_y);
	}

	public AllAppsList getAllAppsList() {
		return allAppsList;
	}

	public int getCellsPerScreen() {
		return countX * countY;
	}

	private SQLiteDatabase db() {
		return DeskItemProvider.getDatabaseHelper(context).getWritableDatabase();
	}

	/** Reads the home's items and the installed apps. */
	public void load() {
		loadWorkspace();
		loadAllApps();
	}

	private void loadWorkspace() {
		SQLiteDatabase db = db();
		// Filling happens only when the table has no rows, as on first run or after clearItems has
		// emptied it.
		if (DatabaseUtils.queryNumEntries(db, DeskItemProvider.TABLE_FAVORITES) == 0) {
			int result = PresetLoader.RESULT_NO_FILE;
			if (AppPrefs.isLoadXmlEnabled(context)) {
				// When XML loading is off, result stays RESULT_NO_FILE; any result of zero or less
				// falls back to the shipped default layout.
				result = PresetLoader.loadWorkspace(context, db, this);
			}
			if (result <= 0) {
				loadDefaultWorkspace(db, R.xml.old_default_workspace);
			}
		}

		workspaceItems.clear();
		// Ordered by appsort, so items enter workspaceItems in slot order.
		Cursor c = db.query(DeskItemProvider.TABLE_FAVORITES, null, null, null, null, null, "appsort");
		try {
			while (c.moveToNext()) {
				int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
				ItemInfo item;
				if (itemType == ItemInfo.ITEM_TYPE_OLD_WIDGET) {
					OldExtraWidgetInfo widget = new OldExtraWidgetInfo();
					widget.appWidgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
					widget.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
					widget.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
					item = widget;
				} else {
					ShortcutInfo shortcut = new ShortcutInfo();
					shortcut.title = c.getString(c.getColumnIndexOrThrow("title"));
					shortcut.appStyle = c.getInt(c.getColumnIndexOrThrow("appstyle"));
					String uri = c.getString(c.getColumnIndexOrThrow("intent"));
					// Rows without an intent, such as contact cells, keep a null intent and no
					// icon.
					if (uri != null) {
						try {
							shortcut.intent = Intent.parseUri(uri, 0);
							shortcut.iconBitmap = iconCache.getIcon(shortcut.intent.getComponent());
						} catch (URISyntaxException e) {
							// A row whose intent cannot be parsed is skipped entirely and never
							// reaches workspaceItems.
							continue;
						}
					}
					item = shortcut;
				}
				item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
				item.itemType = itemType;
				item.container = c.getLong(c.getColumnIndexOrThrow("container"));
				item.mAppSort = c.getInt(c.getColumnIndexOrThrow("appsort"));
				// Screen and cell come from appsort here; the stored screen, cellX and cellY
				// columns are not read.
				place(item);
				workspaceItems.add(item);
			}
		} finally {
			c.close();
		}

		// Runs after the first pass because findContactCell searches the freshly filled list; a
		// desk-item row whose position has no contact cell is ignored.
		Cursor contacts = db.query("deskitem", new String[] { "position", "name", "contactid" },
				null, null, null, null, null);
		try {
			while (contacts.moveToNext()) {
				ShortcutInfo cell = findContactCell(contacts.getInt(0));
				if (cell != null) {
					cell.title = contacts.getString(1);
					cell.contactId = contacts.getString(2);
				}
			}
		} finally {
			contacts.close();
		}
	}

	/** Screen and cell follow from the item's slot. */
	private void place(ItemInfo item) {
		// Worked example: with countX 4 and countY 4 there are 16 cells per screen, so slot 21
		// lands on screen 1 with remainder 5, giving cellX 5 % 4 = 1 and cellY 5 / 4 = 1. Cells
		// per screen must not be zero.
		int perScreen = getCellsPerScreen();
		item.screen = item.mAppSort / perScreen;
		item.cellX = (item.mAppSort % perScreen) % countX;
		item.cellY = (item.mAppSort % perScreen) / countX;
	}

	private ShortcutInfo findContactCell(int position) {
		for (ItemInfo item : workspaceItems) {
			// Returns the first contact cell whose slot equals the desk-item position.
			if (item.itemType == ItemInfo.ITEM_TYPE_CONTACT && item.mAppSort == position) {
				return (ShortcutInfo) item;
			}
		}
		return null;
	}

	/** The default layout that ships with the app, in the preset files' form. */
	private void loadDefaultWorkspace(SQLiteDatabase db, int resId) {
		PackageManager pm = context.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		ContentValues v = new ContentValues();
		XmlResourceParser parser = context.getResources().getXml(resId);
		try {
			AttributeSet attrs = Xml.asAttributeSet(parser);
			XmlUtils.beginDocument(parser, "favorites");
			// Walks the children of favorites until the matching end tag or the end of the
			// document; text and end tags are skipped.
			int depth = parser.getDepth();
			int type;
			while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
					&& type != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Favorite);
				// One ContentValues is reused for every element, so it is cleared first; insertApp
				// adds its own keys to it.
				v.clear();
				v.put("container", -100L);
				v.put("screen", a.getInt(R.styleable.Favorite_screen, 0));
				v.put("appsort", a.getInt(R.styleable.Favorite_screen, 0));
				v.put("cellX", a.getInt(R.styleable.Favorite_x, 0));
				v.put("cellY", a.getInt(R.styleable.Favorite_y, 0));
				// Only favorite and oldwidget elements insert a row; other tags are read and
				// dropped.
				if ("favorite".equals(parser.getName())) {
					v.put("appstyle", a.getInt(R.styleable.Favorite_appstyle, 0));
					if (a.getString(R.styleable.Favorite_title) != null) {
						v.put("title", a.getString(R.styleable.Favorite_title));
					}
					// Contact cells go in with no intent and no check; every other favorite goes
					// through insertApp, which leaves out apps that are not installed.
					if (a.getInt(R.styleable.Favorite_itemtype, 0) == ItemInfo.ITEM_TYPE_CONTACT) {
						v.put("itemType", ItemInfo.ITEM_TYPE_CONTACT);
						db.insert(DeskItemProvider.TABLE_FAVORITES, null, v);
					} else {
						insertApp(db, v, a.getString(R.styleable.Favorite_packageName),
								a.getString(R.styleable.Favorite_className), pm, main);
					}
				} else if ("oldwidget".equals(parser.getName())) {
					v.put("spanX", a.getInt(R.styleable.Favorite_spanX, 1));
					v.put("spanY", a.getInt(R.styleable.Favorite_spanY, 1));
					v.put("appWidgetId", a.getInt(R.styleable.Favorite_oldwidgetid, -1));
					v.put("itemType", ItemInfo.ITEM_TYPE_OLD_WIDGET);
					insertWidget(db, v, pm);
				}
				a.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or insert error wipes the favorites table, rows already inserted included,
			// so the next load finds it empty and tries again.
			clearItems(db);
		} finally {
			parser.close();
		}
	}

	@Override
	public long insertWidget(SQLiteDatabase db, ContentValues values, PackageManager pm) {
		return db.insert(DeskItemProvider.TABLE_FAVORITES, null, values);
	}

	@Override
	public long insertApp(SQLiteDatabase db, ContentValues values, String pkg, String cls,
			PackageManager pm, Intent main) {
		ComponentName cn = new ComponentName(pkg, cls);
		ActivityInfo info;
		try {
			// Confirms that the activity exists; the info also supplies the label when the preset
			// gave no title.
			info = pm.getActivityInfo(cn, 0);
		} catch (Exception e) {
			// not installed here: the cell is left out
			return -1;
		}
		Intent intent = new Intent(main);
		intent.setComponent(cn);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Stored as an intent URI string, which loadWorkspace turns back into an Intent with
		// Intent.parseUri.
		values.put("intent", intent.toUri(0));
		// A title given by the preset wins over the app label.
		if (!values.containsKey("title")) {
			values.put("title", info.loadLabel(pm).toString());
		}
		values.put("itemType", ItemInfo.ITEM_TYPE_APPLICATION);
		values.put("spanX", 1);
		values.put("spanY", 1);
		return db.insert(DeskItemProvider.TABLE_FAVORITES, null, values);
	}

	@Override
	public boolean clearItems(SQLiteDatabase db) {
		// Deletes every row and always reports true.
		db.delete(DeskItemProvider.TABLE_FAVORITES, null, null);
		return true;
	}

	private void loadAllApps() {
		PackageManager pm = context.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		// Every launcher activity becomes one ApplicationInfo with its cached icon; the list is
		// cleared first so repeated loads do not double it.
		List<ResolveInfo> apps = pm.queryIntentActivities(main, 0);
		allAppsList.data.clear();
		for (ResolveInfo ri : apps) {
			ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			allAppsList.data.add(new ApplicationInfo(cn, ri.loadLabel(pm), iconCache.getIcon(cn)));
		}
		// Titles are ordered by the default locale's Collator rather than by raw character codes.
		final Collator collator = Collator.getInstance();
		Collections.sort(allAppsList.data, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo a, ApplicationInfo b) {
				return collator.compare(a.title.toString(), b.title.toString());
			}
		});
	}

	private ShortcutInfo findShortcut(ComponentName cn) {
		for (ItemInfo item : workspaceItems) {
			if (item instanceof ShortcutInfo) {
				ShortcutInfo s = (ShortcutInfo) item;
				// Cells without an intent, such as contact cells, never match.
				if (s.intent != null && cn.equals(s.intent.getComponent())) {
					return s;
				}
			}
		}
		return null;
	}

	public boolean hasShortcutForApp(ApplicationInfo info) {
		return findShortcut(info.intent.getComponent()) != null;
	}

	/** Puts the app on the first free cell of the home. */
	public void addAppShortcut(ApplicationInfo info) {
		ShortcutInfo shortcut = new ShortcutInfo();
		shortcut.itemType = ItemInfo.ITEM_TYPE_APPLICATION;
		shortcut.title = info.title;
		shortcut.intent = new Intent(info.intent);
		shortcut.iconBitmap = info.iconBitmap;
		// Linear scan for the lowest unused slot: with slots 0, 1 and 3 taken, the app gets slot
		// 2.
		int slot = 0;
		while (isSlotUsed(slot)) {
			slot++;
		}
		shortcut.mAppSort = slot;
		place(shortcut);
		ContentValues v = new ContentValues();
		v.put("title", shortcut.title.toString());
		v.put("intent", shortcut.intent.toUri(0));
		v.put("container", shortcut.container);
		v.put("itemType", shortcut.itemType);
		putPlace(v, shortcut);
		// The row id returned by the insert becomes the item id, which deleteItem and updatePlace
		// match on.
		shortcut.id = db().insert(DeskItemProvider.TABLE_FAVORITES, null, v);
		workspaceItems.add(shortcut);
		notifyChanged();
	}

	private boolean isSlotUsed(int slot) {
		for (ItemInfo item : workspaceItems) {
			if (item.mAppSort == slot) {
				return true;
			}
		}
		return false;
	}

	private static void putPlace(ContentValues v, ItemInfo item) {
		v.put("screen", item.mAppSort);
		v.put("appsort", item.mAppSort);
		v.put("cellX", item.cellX);
		v.put("cellY", item.cellY);
	}

	public void removeShortcutForApp(ApplicationInfo info) {
		ShortcutInfo shortcut;
		// Repeats until no shortcut for the component is left, since each deleteItem takes one out
		// of workspaceItems; duplicates all go.
		while ((shortcut = findShortcut(info.intent.getComponent())) != null) {
			deleteItem(shortcut);
		}
		notifyChanged();
	}

	/** Takes the item off the home and out of the database. */
	public void deleteItem(ItemInfo item) {
		workspaceItems.remove(item);
		db().delete(DeskItemProvider.TABLE_FAVORITES, "_id = ?", new String[] { String.valueOf(item.id) });
		// A contact cell also loses its desk-item row at that position, so the contact is not laid
		// over the cell again on the next load.
		if (item.itemType == ItemInfo.ITEM_TYPE_CONTACT) {
			context.getContentResolver().delete(ProviderUris.DeskItemColumns.CONTENT_URI, "position = ?",
					new String[] { String.valueOf(item.mAppSort) });
		}
	}

	/** Puts the item on another slot; an item already there takes the item's old slot. */
	public void moveItem(ItemInfo item, int slot) {
		ItemInfo other = null;
		// If several items share the target slot, the last one in list order is the one swapped.
		for (ItemInfo i : workspaceItems) {
			if (i != item && i.mAppSort == slot) {
				other = i;
			}
		}
		// Example: moving an item from slot 4 to slot 9, where another item sits, sends that other
		// item to slot 4; both rows are rewritten.
		if (other != null) {
			other.mAppSort = item.mAppSort;
			place(other);
			updatePlace(other);
		}
		item.mAppSort = slot;
		place(item);
		updatePlace(item);
	}

	private void updatePlace(ItemInfo item) {
		ContentValues v = new ContentValues();
		putPlace(v, item);
		db().update(DeskItemProvider.TABLE_FAVORITES, v, "_id = ?", new String[] { String.valueOf(item.id) });
	}

	/** Binds the contact to the contact cell and keeps it in the desk-item provider. */
	public void bindContact(ShortcutInfo cell, ContactsItem contact) {
		cell.contactId = contact.getContactId();
		cell.title = contact.getDisplayName();
		ContentValues v = new ContentValues();
		v.put("name", contact.getDisplayName());
		v.put("number", contact.getPhone());
		// The position is the cell's slot, which the second pass of loadWorkspace uses to find
		// this cell again.
		v.put("position", cell.mAppSort);
		v.put("contactid", contact.getContactId());
		context.getContentResolver().insert(ProviderUris.DeskItemColumns.CONTENT_URI, v);
	}

	/** Empties the contact cells that show this contact. */
	public void removeContact(String contactId) {
		// A null id changes nothing and does not redraw.
		if (contactId == null) {
			return;
		}
		for (ItemInfo item : workspaceItems) {
			if (item.itemType == ItemInfo.ITEM_TYPE_CONTACT && contactId.equals(((ShortcutInfo) item).contactId)) {
				ShortcutInfo cell = (ShortcutInfo) item;
				cell.contactId = null;
				cell.title = null;
			}
		}
		// Deletes every desk-item row for the contact, whichever cell it was bound to.
		context.getContentResolver().delete(ProviderUris.DeskItemColumns.CONTENT_URI, "contactid = ?",
				new String[] { contactId });
		notifyChanged();
	}

	/** This app's own screens, which stay on the home. */
	public boolean isAppComponent(ComponentName cn) {
		// A null component, or one from another package, gives false.
		return cn != null && context.getPackageName().equals(cn.getPackageName());
	}

	/** Redraws the home's cells, on the main thread: the contacts' batch delete calls from a worker. */
	private void notifyChanged() {
		final ElneVex launcher = ((LauncherApplication) context.getApplicationContext()).launcher;
		// When no home activity is alive, nothing is redrawn; ElneVex.onCreate loads and draws the
		// items afresh.
		if (launcher != null && launcher.getWorkspace() != null) {
			launcher.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					launcher.getWorkspace().onDataChanged();
				}
			});
		}
	}
}
