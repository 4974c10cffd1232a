/*
 * Builds locations for app files under a storage root, which is external storage when it is
 * mounted and the app's private files directory otherwise. Most directory getters join the root
 * with a lqLauncher sub-path, create missing folders with mkdirs and return the absolute path, or
 * null when no root is available. The system, default and packer paths are fixed strings that are
 * never created. Other methods check whether a package or a particular launcher activity is
 * installed, and read storage space through StatFs; the space-low checks consume the [total,
 * available] arrays built by the stats methods.
 */
package com.evvivex.elnevex.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

/**
 * Desc:存储相关的helper
 */
// store app related files under specified directory
/**
 * Desc:存储文件夹类
 *
 */
public class StorageHelper {
    public static final String APP_DIR_NAME = "lqLauncher";
    private static final String LOG_DIR_NAME = "log";
    private static final String BACKUP_DIR_NAME = "backup";
    private static final String XML_DIR_NAME = "xml";
    private static final String CRASH_LOG_DIR_NAME = "CrashLog";
    private static final String CONFIG_DIR_NAME = "config";
    private static final String WALLPAPER_DIR_NAME = "wallpaper";
    /**
     * Absolute device path, returned as is and never created; the wallpaper and theme system paths
     * are derived from it.
     */
    private static final String SYSTEM_CONFIG_PATH = "/system/media/config";
    private static final String SYSTEM_WALLPAPER_PATH = SYSTEM_CONFIG_PATH + "/" + WALLPAPER_DIR_NAME;
    private static final String SYSTEM_THEME_PATH = SYSTEM_CONFIG_PATH + "/theme";
    private static final String PACKER_DIR_NAME = "packer";
    private static final String WIDGET_DIR_NAME = "lqwidget";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static final String IMAGE_CACHE_DIR_NAME = "imageCache";
    private static final String THEME_DIR_NAME = "theme";
    private static final String ZIP_THEME_DIR_NAME = "zipTheme";
    private static final String APK_DIR_NAME = "apk";
    /**
     * Relative path with a trailing slash; no storage root is prepended to it anywhere in this
     * class.
     */
    public static final String DEFAULT_WALLPAPER_PATH = "defaultwallpaper/wallpaper/";
    public static final String DEFAULT_THEME_PATH = "defaulttheme/theme/";

    /**
     * Joined onto the storage root by new File(root, child). With root "/storage/emulated/0",
     * getBackupDir gives "/storage/emulated/0/lqLauncher/backup/" followed by the package name.
     */
    private static final String APP_ROOT_DIR = File.separator + APP_DIR_NAME + File.separator;

    /**
     * The mount state is read on each call, so the same getter can return an external path one
     * time and an internal one later if storage is unmounted in between. Null comes back only if
     * the chosen directory is null.
     */
    public static String getStorageRoot(Context context) {
        File fp = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fp = Environment.getExternalStorageDirectory();
        } else {
            fp = context.getFilesDir();
        }
        return null != fp ? fp.toString() : null;
    }

    public static String getBackupDir(Context context) {
        String fp = getStorageRoot(context);
        if (null != fp) {
            // The package-name sub-folder keeps backups of different packages apart on shared
            // external storage.
            File f = new File(fp, APP_ROOT_DIR + BACKUP_DIR_NAME + File.separator + context.getPackageName());
            if (!f.exists()) {
                // The result of mkdirs is not checked, so the path is returned even when creation
                // failed, and callers must cope with a missing directory.
                f.mkdirs();
            }
            return f.getAbsolutePath();
        } else {
            return null;
        }
    }

    // ------> xxx/lqLauncher/xml/包名/
    public static String getXmlDir(Context context) {
        String fp = getStorageRoot(context);
        if (null != fp) {
            File f = new File(fp, APP_ROOT_DIR + XML_DIR_NAME + File.separator
                    + context.getPackageName());
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        } else {
            return null;
        }
    }

    // ---------> xxx/lqLauncher/CrashLog/
    public static String getCrashLogDir(Context context) {
        String fp = getStorageRoot(context);
        if (null != fp) {
            // java.io.File drops the trailing separator, so the returned path ends in "CrashLog"
            // without a slash.
            File f = new File(fp, APP_ROOT_DIR + CRASH_LOG_DIR_NAME + File.separator);
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        } else {
            return null;
        }

    }

    // ---------> xxx/lqLauncher/download/
    public static String getDownloadDir(Context context) {
        String fp = getStorageRoot(context);
        if (null != fp) {
            File f = new File(fp, APP_ROOT_DIR + DOWNLOAD_DIR_NAME + File.separator);
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        } else {
            return null;
        }

    }

    // ---------> xxx/lqLauncher/imageCache/
    public static String getImageCacheDir(Context context) {
        String fp = getStorageRoot(context);
        if (null != fp) {
            File f = new File(fp, APP_ROOT_DIR + IMAGE_CACHE_DIR_NAME + File.separator);
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        } else {
            return null;
        }
    }

    // ---------> xxx/lqLauncher/config/
    public static String getConfigDir(Context context) {
        String fp = getStorageRoot(context);
        if (null != fp) {
            // mkdirs also creates lqLauncher when it does not exist yet.
            File f = new File(fp, APP_ROOT_DIR + CONFIG_DIR_NAME);
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        } else
            return null;
    }

    // ---------> xxx/lqLauncher/config/wallpaper
    public static String getWallpaperDir(Context context) {
        String fp = getStorageRoot(context);
        if (null != fp) {
            // Same mkdirs: config and lqLauncher are created too when missing.
            File f = new File(fp, APP_ROOT_DIR + CONFIG_DIR_NAME + File.separator + WALLPAPER_DIR_NAME);
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        } else
            return null;
    }

    public static String getSystemWallpaperPath() {
        return SYSTEM_WALLPAPER_PATH;
    }

    public static String getSystemThemePath() {
        return SYSTEM_THEME_PATH;
    }

    public static String getSystemConfigPath() {
        return SYSTEM_CONFIG_PATH;
    }

    // ---------> /lqLauncher/packer (relative, not created)
    public static String getPackerDir(Context context) {
        // Ignores the context and prepends no storage root, unlike the other directory getters.
        return APP_ROOT_DIR + PACKER_DIR_NAME;
    }

    // ---------> xxx/lqLauncher/lqwidget/
    public static String getWidgetDir(Context context) {
        String fp = getStorageRoot(context);
        if (null != fp) {
            File f = new File(fp, APP_ROOT_DIR + WIDGET_DIR_NAME + File.separator);
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Creates the widget directory if needed but not the file itself; returns null when no storage
     * root exists.
     */
    public static String getWidgetFilePath(Context context, String fileName) {
        String dir = getWidgetDir(context);
        if (null != dir)
            return new File(dir, fileName).getAbsolutePath();
        else {
            return null;
        }
    }

    // ---------> xxx/lqLauncher/log/包名
    public static String getLogDir(Context context) {
        String fp = getStorageRoot(context);
        if (null != fp) {
            // Uses a literal "/" where the other getters use File.separator; the two are the same
            // on Android.
            File f = new File(fp, APP_ROOT_DIR + LOG_DIR_NAME + "/" + context.getPackageName());
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        } else
            return null;
    }

    // ---------> xxx/lqLauncher/config/theme
    public static String getThemeDir(Context context) {
        String fp = getStorageRoot(context);
        if (null != fp) {
            // Sits under the app's config folder, separate from the fixed system theme path.
            File f = new File(fp, APP_ROOT_DIR + CONFIG_DIR_NAME + File.separator + THEME_DIR_NAME);
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        } else
            return null;
    }

    // ---------> xxx/lqLauncher/zipTheme/
    public static String getZipThemeDir(Context context) {
        String fp = getStorageRoot(context);
        if (null != fp) {
            File f = new File(fp, APP_ROOT_DIR + ZIP_THEME_DIR_NAME + "/");
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        } else
            return null;
    }

    /**
     * Same pattern as the other getters, with the sub-folder name taken from getApkDirName, giving
     * root/lqLauncher/apk.
     */
    public static String getApkDir(Context context) {
        String fp = getStorageRoot(context);
        if (null != fp) {
            File f = new File(fp, APP_ROOT_DIR + getApkDirName());
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        } else
            return null;
    }

    /**
     * Any package the package manager knows counts as installed; NameNotFoundException is
     * swallowed and yields false.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean installed = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return installed;
    }

    /**
     * 判断应用安装情况
     */
    public static boolean isLauncherActivityInstalled(Context context,
                                                      ComponentName cn) {
        // Null or empty inputs are treated as not installed before the package manager is queried.
        if (context == null || cn == null
                || TextUtils.isEmpty(cn.getPackageName())
                || TextUtils.isEmpty(cn.getClassName())) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Only activities of that package that answer MAIN with the LAUNCHER category are
            // considered. The class name must equal ActivityInfo.name exactly, and that name is
            // fully qualified, so a short name such as ".Main" never matches.
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launcherIntent.setPackage(cn.getPackageName());
            List<ResolveInfo> apps = pm.queryIntentActivities(launcherIntent, 0);
            for (ResolveInfo app : apps) {
                ActivityInfo activity = app.activityInfo;
                if (cn.getClassName().equals(activity.name)) {
                    installed = true;
                    break;
                }
            }
            return installed;
        } catch (Exception e) {
            // Any failure during the query is reported through AppLogger at error level, subject
            // to its threshold, and the activity counts as not installed.
            AppLogger.error("launcher_dev", "LFUtils.isInstalledApk()====" + e.getMessage());
            return false;
        }
    }

    public static String getApkDirName() {
        return APK_DIR_NAME;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isExternalStorageShared() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED);
    }

    // true if available space is below 10% (or total is 0)
    public static boolean isInternalSpaceLow() {
        long[] stats = getInternalSpaceStats();
        // Testing for zero first avoids a float division by zero, which would give Infinity or NaN
        // and make the comparison report space as not low.
        if (stats[0] == 0) {
            return true;
        } else {
            // Example: 1 GB free of 16 GB is 0.0625, below 0.1, so space is low; 2 GB free of 16
            // GB is 0.125, so it is not.
            return (stats[1] * 1.0f / stats[0]) < 0.1f;
        }
    }


    // true if available space is below 10% (or total is 0)
    public static boolean isExternalSpaceLow() {
        long[] stats = getExternalSpaceStats();
        if (stats[0] == 0) {
            return true;
        } else {
            return (stats[1] * 1.0f / stats[0]) < 0.1f;
        }
    }

    @SuppressWarnings("deprecation")
    public static long[] getInternalSpaceStats() {
        // stats[0] is total bytes and stats[1] is available bytes; the space-low checks rely on
        // this order.
        long[] stats = new long[2];
        // Total and available come from separate StatFs reads, so they reflect slightly different
        // moments.
        stats[0] = getInternalTotalBytes();
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The deprecated getters return int. Storing them in long before multiplying keeps the
        // product from overflowing: 4096-byte blocks times 3,000,000 blocks is 12,288,000,000,
        // which is beyond the int range.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        stats[1] = availableBlocks * blockSize;
        return stats;
    }

    @SuppressWarnings("deprecation")
    public static long[] getExternalSpaceStats() {
        long[] stats = new long[2];
        stats[0] = getExternalTotalBytes();
        // Uses the external directory whatever the mount state, whereas getStorageRoot would fall
        // back to internal storage.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        stats[1] = availableBlocks * blockSize;
        return stats;
    }

    @SuppressWarnings("deprecation")
    public static long getInternalTotalBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    public static long getExternalTotalBytes() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static String getDefaultWallpaperPath() {
        return DEFAULT_WALLPAPER_PATH;
    }

    public static String getDefaultThemePath() {
        return DEFAULT_THEME_PATH;
    }

    /**
     * Always points inside the internal files directory, with a trailing slash, and nothing is
     * created, unlike getWallpaperDir.
     */
    public static String getWallpaperDirInFiles(Context ctx) {
        return (ctx.getFilesDir().toString() + "/" + "wallpaper" + "/");
    }
}
