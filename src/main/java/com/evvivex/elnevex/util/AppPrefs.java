/*
 * Reads and writes small launcher settings in the app's default SharedPreferences, plus one
 * read-only flag taken from a boolean resource. Each setter opens an editor and calls commit(),
 * which writes synchronously before returning.
 */
package com.evvivex.elnevex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.launcher5.elnevex.R;

public class AppPrefs {

    public static final String SCROLL_LOOP_KEY = "scroll_loop";
    private static final String HAVE_NQ_LIVE_SDK_KEY = "have_nq_live_sdk";
    private static final String UNINSTALL_APK_SIZE_KEY= "config_key_uninstall_apk_file_size";
    private static final String NEED_DOCKBAR_KEY="config_key_need_dockbar";
    private static final String VERSION_NAME_KEY = "config_key_versionname";


    /**
     * Looks up the size stored for one package. The key is the fixed prefix joined to the package
     * name, so each package has its own entry, and 0 comes back when nothing was stored.
     */
    public static long getUninstallApkFileSize(Context context,String uninstallPkg) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        long fileSize = settings.getLong(UNINSTALL_APK_SIZE_KEY+uninstallPkg, 0);
        return fileSize;
    }

    /**
     * Argument order differs from the getter: the size comes before the package name.
     */
    public static void setUninstallApkFileSize(Context context,long fileSize,String uninstallPkg) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(UNINSTALL_APK_SIZE_KEY+uninstallPkg, fileSize);
        editor.commit();
    }

    /**
     * Not a preference: the value comes from the config_loadXMLorLoadDb boolean resource, so it
     * follows the resource configuration and cannot be changed at runtime through this class.
     */
    public static boolean isLoadXmlEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.config_loadXMLorLoadDb);
    }

    public static void setNeedDockbar(Context context,boolean needDockbar) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean(NEED_DOCKBAR_KEY, needDockbar);
        ed.commit();
    }

    /**
     * The version name is stored as the value under VERSION_NAME_KEY.
     */
    public static void setVersionName(Context context,String versionName) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString(VERSION_NAME_KEY, versionName);
        ed.commit();
    }
}
