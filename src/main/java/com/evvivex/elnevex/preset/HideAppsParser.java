/*
 * Fills PresetLoader's shared hidden-app list from an apps XML stream, adding one "package-class"
 * key per hideapp element. This is the same key format that PresetLoader.isHidden builds from a
 * ComponentName. The list is cleared first, so each parse replaces earlier entries. The method
 * returns 0 on success or RESULT_ERROR, and entries read before an error stay in the list.
 */
package com.evvivex.elnevex.preset;

import android.content.ContentValues;

import com.evvivex.elnevex.util.XmlUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HideAppsParser {
	private XmlPullParser parser;
	
	public HideAppsParser() {
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
		} catch (XmlPullParserException e) {
			parser = null;
			e.printStackTrace();
		}
	}
	
	public int parse(InputStream is){
		String name;
		int depth;
		int type;
		int result = 0;
		ContentValues v = new ContentValues();
		
		try {
			PresetLoader.getHiddenApps().clear();
			parser.setInput(is, "UTF-8");
			XmlUtils.beginDocument(parser, "apps");
			
			depth = parser.getDepth();
			
			// The loop ends at the end tag of the root element, found by depth, or at
			// END_DOCUMENT.
			while (((type = parser.next()) != XmlPullParser.END_TAG ||
					parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				
				name = parser.getName();
				v.clear();
				if("hideapp".equals(name)){
					String cls = parser.getAttributeValue(null, "cn");
					String pkg = parser.getAttributeValue(null, "pn");
					// Example: pn "com.a" and cn "com.a.Main" give the key "com.a-com.a.Main". A
					// missing attribute appears as the text "null" in the key.
					PresetLoader.getHiddenApps().add(pkg + "-" + cls);
				}
			}
		} catch (Exception e) {
			result = PresetLoader.RESULT_ERROR;
			e.printStackTrace();
		}
		return result;
	}
	
	private int parseIntOrDefault(String value, int defaultValue){
		try {
			return Integer.parseInt(value);
		} catch(Exception e) {
			return defaultValue; 
		}
	}
}
