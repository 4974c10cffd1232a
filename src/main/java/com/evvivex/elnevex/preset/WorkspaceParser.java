/*
 * Turns a favorites XML stream into workspace rows by passing each item to a FavoritesWriter. For
 * each start tag under the root, it fills one reused ContentValues with container -100 and the
 * screen and cell position. It then adds app or widget fields and calls insertApp or insertWidget.
 * The return value counts inserts that reported a non-negative id. On any exception it returns
 * RESULT_ERROR and calls the writer's clearItems.
 */
package com.evvivex.elnevex.preset;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.evvivex.elnevex.info.ItemInfo;
import com.evvivex.elnevex.util.WorkspaceLayoutWriter;
import com.evvivex.elnevex.util.XmlUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WorkspaceParser {	
	private XmlPullParser parser;
	
	public WorkspaceParser() {
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
		} catch (XmlPullParserException e) {
			parser = null;
			e.printStackTrace();
		}
	}
	
	public int parseWorkspace(InputStream is, SQLiteDatabase db, Context ctx, FavoritesWriter writer){
		String name;
		String pkg;
		String cls;
		int depth;
		int type;
		String x;
		String y;
		boolean inserted;
		ContentValues v = new ContentValues();
		PackageManager pm = ctx.getPackageManager();
		int result = 0;
		
		try {		
			// The launcher-category main Intent is built once and handed to every insertApp call.
			Intent main = new Intent(Intent.ACTION_MAIN, null);
			main.addCategory(Intent.CATEGORY_LAUNCHER);

			parser.setInput(is, "UTF-8");
			XmlUtils.beginDocument(parser, "favorites");
			
			depth = parser.getDepth();
			
			// Only the root's own end tag, identified by depth, or END_DOCUMENT ends the loop.
			// Deeper end tags and text events are skipped.
			while (((type = parser.next()) != XmlPullParser.END_TAG ||
					parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				
				inserted = false;
				name = parser.getName();
				// Attribute names include the "launcher:" prefix in addition to the namespace. The
				// values stay strings and are stored as they are.
				String screen = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, "launcher:screen");
				x = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, "launcher:x");
				y = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, "launcher:y");
				
				// The ContentValues is shared across items, so clearing it keeps widget fields
				// such as spanX from carrying over into a following app row.
				v.clear();
				v.put("container", -100L);
				v.put("screen", screen); 
				// appsort receives the same value as screen.
				v.put("appsort", screen);
				v.put("cellX", x);
				v.put("cellY", y);
				
				// A tag other than favorite or oldwidget still gets base values filled, but
				// nothing is inserted or counted.
				if ("favorite".equals(name)) {
					String appStyle = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, "launcher:appstyle");
					pkg = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, 
									"launcher:packageName");
					cls = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, 
									"launcher:className");
					
					v.put("appstyle", appStyle);
					
					long insertId = writer.insertApp(db,
							v,			
							pkg, cls, 
							pm, main
							);
					inserted = (insertId >= 0);
				}
				else if ("oldwidget".equals(name)){
					// Widget				
					final String spanX = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, "launcher:spanX");
					final String spanY = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, "launcher:spanY");
					final String widgetId = parser.getAttributeValue(
							WorkspaceLayoutWriter.NAMESPACE, "launcher:oldwidgetid");
					
					v.put("spanX", spanX);
					v.put("spanY", spanY);
					v.put("appWidgetId", widgetId);
					v.put("itemType", ItemInfo.ITEM_TYPE_OLD_WIDGET);
					
					long insertId = writer.insertWidget(
							db,
							v,
							pm
							);
					inserted = (insertId >= 0);
				}
				
				// Example: three favorites and one widget, with one insert returning -1, give a
				// result of 3.
				if(inserted) ++result;
			}
		} catch (Exception e) {
			result = PresetLoader.RESULT_ERROR;
			e.printStackTrace();
			// After a failure the writer is asked to clear its items. The count of rows inserted
			// so far is replaced by RESULT_ERROR.
			writer.clearItems(db);
		}
		
		return result;
	}
	
	private int parseIntOrDefault(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

}
