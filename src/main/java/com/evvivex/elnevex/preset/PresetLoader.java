package com.evvivex.elnevex.preset;

import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static entry point for the preset XML files. Each load copies the system file into the app's
 * files directory once and then always parses that copy. Edits to the copy survive, and later
 * changes to the system file are not picked up.
 */
public class PresetLoader {
	public static final String BASE_DIR = "/jjzm/ElneVex";
	private static final boolean DEBUG_ENABLED = false;
	private static final String DEFAULT_WORKSPACE_NAME = "default_workspace.xml";
	private static final String CONFIG_NAME = "config.xml";
	private static final String FACTORY_NAME = "factory.xml";
	private static final String HIDE_APPS_NAME = "hideapps.xml";
	
	private static final String SYSTEM_DEFAULT_WORKSPACE_PATH = "/system/etc" + BASE_DIR + "/default_workspace.xml";
	private static final String SYSTEM_CONFIG_PATH = "/system/etc" + BASE_DIR + "/config.xml";
	private static final String SYSTEM_FACTORY_PATH = "/system/etc" + BASE_DIR + "/factory.xml";
	private static final String SYSTEM_HIDE_APPS_PATH = "/system/etc" + BASE_DIR + "/hideapps.xml";
	private static final String SAVE_FILE_PATH = "/system/etc" + BASE_DIR + "/save.xml";
	public static final int RESULT_NO_FILE = -1;
	public static final int RESULT_ERROR = -2;
	private static boolean saveFileFound = false;
	private static ActionRegistry actionRegistry = null;
	public static int phoneCount = 1;
	private static List<String> hiddenApps = null;
	
	/**
	 * Load display of all programs from the default workspace.<br/><br/>
	 * The original XML file is stored in the system config directory,
	 * the copied working file is stored in the app's files directory.
	 * @param context
	 * @param db
	 * @param writer
	 * @return Returns the number of items processed,<br/>
	 * or PresetLoader.RESULT_NO_FILE if no file was found<br/>
	 * or PresetLoader.RESULT_ERROR if an error occurred
	 */
	public static int loadWorkspace(Context context, SQLiteDatabase db, FavoritesWriter writer) {		
		WorkspaceParser parser = null;
		int result = 0;
		// The copy result is ignored. Only the existence of the working copy decides between
		// parsing and RESULT_NO_FILE, so a copy left by an earlier run is still used when the
		// system file is gone.
		copyToFilesDir(context, SYSTEM_DEFAULT_WORKSPACE_PATH, DEFAULT_WORKSPACE_NAME);
		File defaultWsFile = new File(context.getFilesDir() + "/" + DEFAULT_WORKSPACE_NAME);
		if (defaultWsFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(defaultWsFile);
				parser = new WorkspaceParser();
				// parseWorkspace returns the inserted count, or -2 (equal to RESULT_ERROR) on a
				// parse error. An exception before it runs, such as on opening the file, leaves
				// result at 0.
				result = parser.parseWorkspace(fis, db, context, writer);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(fis != null){
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		} else {
			return PresetLoader.RESULT_NO_FILE;
		}
	}
	
	/**
	 * Load the hidden app list from the default hidden app list.<br/><br/>
	 * The original XML file is stored in the system config directory,
	 * the copied working file is stored in the app's files directory.
	 * @param context
	 * @return Returns the number of items processed,<br/>
	 * or PresetLoader.RESULT_NO_FILE if no file was found<br/>
	 * or PresetLoader.RESULT_ERROR if an error occurred
	 */
	public static int loadHideApps(Context context){
		HideAppsParser parser = null;
		int result = 0;
		// Here result is 0 on success and RESULT_ERROR on a parse failure, because
		// HideAppsParser.parse does not count entries.
		copyToFilesDir(context, SYSTEM_HIDE_APPS_PATH, HIDE_APPS_NAME);
		File defaultHapsFile = new File(context.getFilesDir() + "/" + HIDE_APPS_NAME);
		if (defaultHapsFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(defaultHapsFile);
				parser = new HideAppsParser();
				result = parser.parse(fis);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(fis != null){
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		} else {
			return PresetLoader.RESULT_NO_FILE;
		}
	}
	
	
	/**
	 * If the file does not exist in the system's files folder, copy from the original location. 
	 * @param context
	 * @param from original file location
	 * @param to file name, NOT the path to the location
	 * @return true if the file already exists or was successfully copied,<br/> 
	 * false if the original file is missing or could not be copied
	 */
	private static boolean copyToFilesDir(Context context, String from, String to) {
		FileInputStream in = null;
		FileOutputStream out = null;
		File out_f = new File(context.getFilesDir() + "/" + to);
		// An existing working copy is never overwritten. If a copy fails partway, the partial file
		// stays and later calls return true for it, because only existence is checked.
		if(!out_f.exists()) {
			File in_f = new File(from);
			if(in_f.exists()){
				try {
					in = new FileInputStream(in_f);
					out = new FileOutputStream(out_f);
					
					// Copies in 1024-byte chunks until read returns -1. Only the first len bytes
					// of each chunk are written, since a read may fill the buffer only partly.
					final byte[] buf = new byte[1024];
					int len;
					while (true) {
						len = in.read(buf);
						if(len == -1) break;
						out.write(buf, 0, len);
					}
				} catch(Exception e){
					e.printStackTrace();
					return false;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				//in_f does not exist
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Check if a save file has been found.
	 * @return true if the file exists
	 */
	public static boolean hasSaveFile(){
		// With DEBUG_ENABLED set, the file is not checked and the cached flag is returned. Once
		// found, the flag stays true even if the file later disappears.
		if(!DEBUG_ENABLED){
			try {
				File saveFile = new File(SAVE_FILE_PATH);
				if (saveFile.exists()) {
					saveFileFound = true;
				}
			} catch (Exception e) {
				saveFileFound = false;
			}
		}
		
		return saveFileFound;
	}
	
	/**
	 * Load configuration properties from the default config file.<br/><br/>
	 * The original XML file is stored in the system config directory,
	 * the copied working file is stored in the app's files directory.
	 * @param context
	 * @return Returns true if the config file exists, false if not
	 */
	public static boolean loadConfig(Context context){
		ConfigXmlParser parser = null;
		copyToFilesDir(context, SYSTEM_CONFIG_PATH, CONFIG_NAME);
		File configFile = new File(context.getFilesDir() + "/" + CONFIG_NAME);
		// Returns true whenever the working copy exists, even if parsing fails partway. Values set
		// before the failure stay applied.
		if(configFile.exists()){
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(configFile);
				parser = new ConfigXmlParser();
				parser.parse(fis, context);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(fis != null){
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			return false;
		}
		
		return true;
	}

	/**
	 * Load the factory.xml file and set up the ActionRegistry.<br/><br/>
	 * The original XML file is stored in the system config directory,
	 * the copied working file is stored in the app's files directory.
	 * @param context
	 * @return Returns whether the file exists
	 */
	public static boolean loadFactory(Context context){
		boolean result = true;
		copyToFilesDir(context, SYSTEM_FACTORY_PATH, FACTORY_NAME);
		File configFile = new File(context.getFilesDir() + "/" + FACTORY_NAME);
		if(!configFile.exists()){
			result = false;
		} else if(actionRegistry == null){
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(configFile);
				FactoryConfigParser parser = new FactoryConfigParser();
				actionRegistry = parser.parse(fis, context);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(fis != null){
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * @return the shared ActionRegistry instance
	 */
	public static ActionRegistry getActionRegistry(){
		return actionRegistry;
	}

	/**
	 * Dispatch the action registered to the specified code in the factory.xml file. 
	 * @param code the action code
	 */
	public static void performAction(String code){
		// Does nothing until loadFactory has built a registry.
		if(actionRegistry != null){
			actionRegistry.dispatch(code);
		}
	}
	
	/**
	 * Created lazily and never null from here. HideAppsParser fills this same list in place.
	 */
	public static List<String> getHiddenApps(){
		if(hiddenApps == null){
			hiddenApps = new ArrayList<String>(); 
		}
		return hiddenApps;
	}
	
	public static boolean isHidden(ComponentName cn){
		boolean result = false;
		if(cn != null){
			// The key format must match the one HideAppsParser builds. For example, package a.b
			// with class a.b.Main gives "a.b-a.b.Main".
			String key = cn.getPackageName() + "-" + cn.getClassName();
			// A null or empty list means nothing is hidden.
			if(hiddenApps != null){
				if(hiddenApps.size() > 0){
					result = hiddenApps.contains(key);
				} 
			}
		}
		return result;
	}
}
