/*
 * Resolves the app's distribution channel name. getChannel first reads a cached value from the
 * "skylark_sp" preferences. Otherwise it scans the installed APK's zip entries for a name
 * containing CHANNEL_PREFIX, takes the remainder as the channel and caches it, and falls back to
 * "xiaolajiao" when neither source yields a non-empty value. getUmengChannel instead reads the
 * UMENG_CHANNEL manifest meta-data, and channelNameToId turns a channel name into its numeric id
 * string.
 */
package com.evvivex.elnevex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取渠道号工具
 * 读取SharePreference或Apk文件
 */
public class ChannelHelper {
    /**
     * Marker inside the APK: an entry named "META-INF/skychannel_xiaomi" yields the channel
     * "xiaomi".
     */
    public static final String CHANNEL_PREFIX = "META-INF/skychannel_";
    private static final String CHANNEL_KEY = "device_channel";

    public static String getChannel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("skylark_sp", Context.MODE_PRIVATE);
        String channel = sp.getString(CHANNEL_KEY, null);
        // Only a missing or empty cached value triggers the scan; once a channel has been stored,
        // later calls never open the APK.
        if (TextUtils.isEmpty(channel)) {
            String sourceDir = context.getApplicationInfo().sourceDir;
            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipfile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    if (entryName.contains(CHANNEL_PREFIX)) {
                        // replaceAll reads the prefix as a regular expression, but the prefix
                        // holds no special characters, so every literal occurrence is simply
                        // removed.
                        channel = entryName.replaceAll(CHANNEL_PREFIX, "");
                        sp.edit().putString(CHANNEL_KEY, channel).apply();
                        // The first matching entry wins; any later channel entries are ignored.
                        break;
                    }
                }
            } catch (IOException e) {
                // A failure to open or read the APK leaves channel null, which falls through to
                // the default below.
                e.printStackTrace();
            } finally {
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The default name is itself a key in channelNameToId, where it maps to "4006".
        if (channel == null || channel.length() <= 0) {
            channel = "xiaolajiao";
        }
        return channel;
    }

    /**
     * 读取清单中的UMENG_CHANNEL
     */
    public static String getUmengChannel(Context context) {
        // Returns null for a null context, a missing package manager or an unknown package, and
        // also when the meta-data or the key is absent.
        String channel = null;
        PackageManager packageManager;
        ApplicationInfo applicationInfo = null;
        if (context == null) {
            return null;
        }
        try {
            packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }



    /**
     * The map is rebuilt on every call. Lookup is exact and case-sensitive, so "oppo" gives
     * "4010", while "OPPO" or any unlisted name gives null.
     */
    public static String channelNameToId(String name) {
        HashMap<String,String> nameIdMap = new HashMap<String,String>();
        nameIdMap.put("baidu", "4000");
        nameIdMap.put("huawei_lianxiang", "4001");
        nameIdMap.put("_360", "4002");
        nameIdMap.put("xiaomi", "4003");
        nameIdMap.put("weibo", "4004");
        nameIdMap.put("weixin", "4005");
        nameIdMap.put("xiaolajiao", "4006");
        nameIdMap.put("ShareSDK", "4007");
        nameIdMap.put("yingyongbao", "4008");
        nameIdMap.put("Nduo", "4009");
        nameIdMap.put("oppo", "4010");
        nameIdMap.put("anzhi", "4011");
        nameIdMap.put("anzhuo", "4012");
        nameIdMap.put("jifeng", "4013");
        nameIdMap.put("lianxiang", "4014");
        nameIdMap.put("mumayi", "4015");
        nameIdMap.put("tongbutui", "4016");
        nameIdMap.put("wandoujia", "4017");
        nameIdMap.put("yingyonghui", "4018");
        nameIdMap.put("youyi", "4019");
        nameIdMap.put("PPzhuzhou", "4020");
        nameIdMap.put("VIVO", "4021");
        nameIdMap.put("xunfei", "4022");
        return nameIdMap.get(name);
    }
}
