/*
 * Reads a launcher config XML stream and writes each recognised element's text straight into
 * static settings on LauncherPrefs and into PresetLoader.phoneCount. parse walks every event. On a
 * start tag it matches the name and reads the element text with nextText before converting it.
 * Flag elements treat the integer 1 as true and any other integer as false. Unknown tags are
 * skipped. The first exception ends the walk, and values already applied stay in place.
 */
package com.evvivex.elnevex.preset;

import android.content.Context;

import com.evvivex.elnevex.util.LauncherPrefs;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigXmlParser {
	private static final String TAG_ROOT = "launcher-config";
	private static final String TAG_FONT_SIZES = "fontsizes";
	private static final String TAG_DEFAULT_LAYOUT_DIRECTION = "defaultLayoutDirection";
	private static final String TAG_PHONE_COUNT = "phonecount";
	private static final String TAG_PLATFORM = "platform";
	private static final String TAG_LOOP_SCREEN = "loopscreen";
	private static final String TAG_TEXT_TO_SPEECH = "texttospeech";
	private static final String TAG_SPEECH_TO_TEXT = "speechtotext";
	private static final String TAG_CHANGE_LAUNCHER = "changelauncher";
	private static final String TAG_SHOW_EXIT = "showexitlauncher";
	private static final String TAG_SHOW_GPRS = "showgprs";
	
	private XmlPullParser parser;
	
	/**
	 * If no pull parser can be created, parser stays null and parse then does nothing.
	 */
	public ConfigXmlParser(){
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
		} catch (XmlPullParserException e) {
			parser = null;
		}
	}
	
	public void parse(InputStream is, Context c){
		if(parser != null){
			String tag;
			int type;
			try {
				parser.setInput(is, "UTF-8");
				// The event is read at the top of the loop and advanced at the bottom. Because
				// nextText leaves the parser on the element's end tag, the trailing next() steps
				// past it instead of re-reading the text.
				while(true){
					type = parser.getEventType();
					if(type == XmlPullParser.END_DOCUMENT) break;
					if(type == XmlPullParser.START_TAG){
						tag = parser.getName();
						if(TAG_ROOT.equals(tag)){
							// root element carries no value
						} else if(TAG_FONT_SIZES.equals(tag)){
							applyFontSizes(parser.nextText());
						} else if(TAG_DEFAULT_LAYOUT_DIRECTION.equals(tag)){
							applyLayoutDirection(parser.nextText());
						} else if(TAG_PHONE_COUNT.equals(tag)){
							// Non-numeric text throws NumberFormatException. The catch below
							// handles it, and the rest of the document is then ignored.
							PresetLoader.phoneCount = Integer.parseInt(parser.nextText());
						} else if(TAG_LOOP_SCREEN.equals(tag)) {
							LauncherPrefs.loopScreen = (Integer.parseInt(parser.nextText()) == 1);
						} else if(TAG_TEXT_TO_SPEECH.equals(tag)){
							LauncherPrefs.textToSpeech = (Integer.parseInt(parser.nextText()) == 1);
						} else if(TAG_SPEECH_TO_TEXT.equals(tag)){
							LauncherPrefs.speechToText = (Integer.parseInt(parser.nextText()) == 1);
						} else if(TAG_CHANGE_LAUNCHER.equals(tag)){
							LauncherPrefs.changeLauncher = (Integer.parseInt(parser.nextText()) == 1);
						} else if(TAG_SHOW_EXIT.equals(tag)){
							LauncherPrefs.showExitLauncher = (Integer.parseInt(parser.nextText()) == 1);
						} else if(TAG_SHOW_GPRS.equals(tag)){
							LauncherPrefs.showGprs = (Integer.parseInt(parser.nextText()) == 1);
						}
						
					}
					parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Example: "20,16,12,1" sets large 20, medium 16, small 12 and default index 1, while "2" sets
	 * only the default index. Other counts, such as three values, change nothing. Spaces around a
	 * number make parseInt throw, which aborts the whole parse.
	 */
	private void applyFontSizes(String fontSizes){
		if(fontSizes != null && fontSizes.trim().length() > 0){
			String[] finalResult = fontSizes.split(",");
			if(finalResult.length == 1){
				LauncherPrefs.defaultFontSizeIndex = Integer.parseInt(finalResult[0]);
			} else if(finalResult.length == 4){
				LauncherPrefs.textSizeLarge = Integer.parseInt(finalResult[0]);
				LauncherPrefs.textSizeMedium = Integer.parseInt(finalResult[1]);
				LauncherPrefs.textSizeSmall = Integer.parseInt(finalResult[2]);
				LauncherPrefs.defaultFontSizeIndex = Integer.parseInt(finalResult[3]); 
			}
		}
	}
	
	/**
	 * Blank text leaves the existing default direction unchanged.
	 */
	private void applyLayoutDirection(String layoutDir){
		if(layoutDir != null && layoutDir.trim().length() > 0) {
			LauncherPrefs.defaultLayoutDirection = Integer.parseInt(layoutDir);
		}
	}
}
