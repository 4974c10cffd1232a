/*
 * Builds an ActionRegistry from a factory_config XML stream. After the root element is located,
 * each start tag beneath it is checked. Activity elements register a package, class and code, and
 * broadcast elements register an action, an optional uri and a code. PresetLoader.loadFactory
 * calls this only while its shared registry is null and keeps the result for performAction.
 */
package com.evvivex.elnevex.preset;

import android.content.Context;

import com.evvivex.elnevex.util.WorkspaceLayoutWriter;
import com.evvivex.elnevex.util.XmlUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FactoryConfigParser {
	private static final String TAG_ROOT = "factory_config";
	private static final String TAG_ACTIVITY = "activity";
	private static final String TAG_BROADCAST = "broadcast";
	
	private XmlPullParser parser;
	
	public FactoryConfigParser(){
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
		} catch (XmlPullParserException e) {
			parser = null;
			e.printStackTrace();
		}
	}
	
	public ActionRegistry parse(InputStream is, Context c){
		String name;
		int depth;
		int type;
		ActionRegistry result = null;
		
		try {		
			parser.setInput(is, "UTF-8");
			XmlUtils.beginDocument(parser, TAG_ROOT);
			
			// The root's depth marks where to stop. Nested end tags are deeper, so only the root's
			// own end tag ends the loop.
			depth = parser.getDepth();
			result = new ActionRegistry(c);
			
			// The loop keeps going past non-root end tags and stops at END_DOCUMENT in any case.
			// Text and other events are skipped by the check below.
			while (((type = parser.next()) != XmlPullParser.END_TAG ||
					parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				
				name = parser.getName();
				if(TAG_ACTIVITY.equals(name)){
					// Attributes are looked up in WorkspaceLayoutWriter.NAMESPACE. A missing
					// attribute comes back as null and is passed on unchanged.
					String pkg = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, 
							"packageName");
					String cls = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, 
							"className");
					String code = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, 
							"code");
					result.registerActivity(code, pkg, cls);
				} else if(TAG_BROADCAST.equals(name)) {
					String action = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, 
							"action");
					String uri = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, 
							"uri");
					String code = parser.getAttributeValue(WorkspaceLayoutWriter.NAMESPACE, 
							"code");
					result.registerBroadcast(code, action, uri);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception discards the partly filled registry, so callers get either a complete
			// registry or null.
			result = null;
		}
		
		return result;
	}
}
