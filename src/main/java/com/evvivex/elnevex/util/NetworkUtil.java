/*
 * Answers questions about the current connection and SIM: whether and how the device is connected,
 * Wi-Fi details, carrier, identifiers and a MAC address, plus helpers that format byte counts.
 * Most methods read system services through the Context given to the constructor, while
 * isNetworkAvailable and getMacAddress also take a Context argument. Connection type flows from
 * getNetworkClass, which yields its own Wi-Fi or no-network code or a TelephonyManager network
 * type. mapNetworkType turns that into a small class code, and getNetworkTypeName turns the code
 * into a label. Exceptions inside try blocks are printed and replaced by defaults rather than
 * thrown.
 */
package com.evvivex.elnevex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

/**
 * 默认的网络工具包
 *
 */
public class NetworkUtil {

    /**
     * Chosen negative (-101) so it cannot collide with TelephonyManager network-type values, which
     * travel in the same int into mapNetworkType; NO_NETWORK (-1) works the same way.
     */
    private static final int WIFI_TYPE_CODE = (-100 - 1);

    /**
     * The *_CODE values are the class codes that mapNetworkType produces. Wi-Fi and no-network
     * keep their raw values, while mobile types collapse to UNKNOWN_CODE, G2_CODE, G3_CODE or
     * G4_CODE.
     */
    private static final int WIFI_CODE = WIFI_TYPE_CODE;
    private static final int NO_NETWORK = (-1);
    private static final int NO_NETWORK_CODE = NO_NETWORK;

    private static final int UNKNOWN_CODE = 0;
    private static final int G2_CODE = 1;
    private static final int G3_CODE = 2;
    private static final int G4_CODE = 3;

    private Context context;
    /**
     * Shared by the three format methods: at most two decimals and no trailing zeros, so 2.50
     * prints as "2.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public NetworkUtil(Context context) {
        this.context = context;
    }

    /**
     * 判断当前网络是否是通过WIFI连接的
     */
    public boolean isWifi() {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 获取本机的mac地址
     */
    public String getMacAddress(Context context) {
        // Returns "" only for a null context. Otherwise it tries the Wi-Fi interface address while
        // on Wi-Fi and falls back to the ifconfig lookup, so the result can be null when neither
        // yields an address. In both paths colons become dashes and letters are lowercased.
        String result = "";
        if (context == null)
            return result;

        String address = null;
        // isWifi uses the constructor's Context, while the lookup below uses the one passed in.
        if (isWifi()) {
            address = getWifiMacAddress(context);
        }

        if (address != null && address.length() > 0) {
            result = address.replace(":", "-").toLowerCase();
        } else {
            address = getMacFromIfconfig();
            if(address != null){
                address = address.replace(":", "-").toLowerCase();
            }
            result = address;
        }
        return result;
    }

    /**
     * 获取本机Wifi mac地址
     */
    private String getWifiMacAddress(Context context) {
        String ret = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // The address is read only when Wi-Fi is enabled; otherwise, or on any exception, null
            // is returned.
            if (wifi.isWifiEnabled()) {
                ret = info.getMacAddress();
                if (ret != null) {
                    ret = ret.replace(":", "-").toLowerCase();
                } else {
                    ret = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取以太网mac地址
     */
    private String getMacFromIfconfig() {
        String ret;
        // Looks for the first output line mentioning HWaddr. A null result means no such line and
        // an empty one means the command could not run; both lead to a null return.
        String result = execAndFindLine("busybox ifconfig", "HWaddr");
        if (result != null && result.length() > 0) {
            if (result.length() > 0 && result.contains("HWaddr")) {
                // Skips past the six characters of "HWaddr", takes the rest of the line except its
                // final character, then removes spaces. If the taken text has one character or
                // fewer, the whole line is returned unchanged.
                int index = result.indexOf("HWaddr") + 6;
                String address = result.substring(index, result.length() - 1);
                if (address.length() > 1) {
                    result = address.replaceAll(" ", "");
                }
            }
            ret = result;

        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * 执行命令，返回第一行包含关键字的输出
     */
    public String execAndFindLine(String command, String keyWord) {
        // Reads the command's stdout line by line and stops at the first line containing keyWord,
        // returning it. When output ends with no match, the loop leaves line null, so null is
        // returned. If starting or reading the command throws, the initial "" is returned.
        String result = "";

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(reader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains(keyWord)) {
                    break;
                }
            }
            result = line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // also closes the process's streams, and so the reader's
            if (process != null) {
                process.destroy();
            }
        }

        return result;
    }

    /**
     * 网络是否已连接
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // Requires both isConnected() and the CONNECTED state. A missing service, no
                // active network or any exception gives false.
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取流量总额
     */
    public String formatSize(long size) {

        float value = size;
        String unit = "B";
        // Each step divides by 1024 once the value exceeds 900, so units switch before the value
        // reaches 1024, stopping at TB. Example: 1,000,000 bytes is 976.5625 KB, still above 900,
        // so it becomes about 0.9537 MB and prints "0.95MB".
        if (value > 900) {
            unit = "KB";
            value /= 1024;
        }
        if (value > 900) {
            unit = "MB";
            value /= 1024;
        }
        if (value > 900) {
            unit = "GB";
            value /= 1024;
        }
        if (value > 900) {
            unit = "TB";
            value /= 1024;
        }

        return decimalFormat.format(value) + unit;
    }

    /**
     * 获取流量
     */
    public String formatSpeed(long size) {

        // Same thresholds and units as formatSize, with "/s" appended.
        float value = size;
        String unit = "B";
        if (value > 900) {
            unit = "KB";
            value /= 1024;
        }
        if (value > 900) {
            unit = "MB";
            value /= 1024;
        }
        if (value > 900) {
            unit = "GB";
            value /= 1024;
        }
        if (value > 900) {
            unit = "TB";
            value /= 1024;
        }

        return decimalFormat.format(value) + unit + "/s";
    }

    /**
     * 格式化网络速度
     */
    public String formatSpeedWithNewline(long size) {

        // Unlike the other two formatters, this one switches units above 1000, stops at GB and
        // puts the unit on its own line. Example: 1500 becomes 1500 / 1024 ≈ 1.46, printed as
        // "1.46", a newline, then "KB/s".
        float value = size;
        String unit = "B";
        if (value > 1000) {
            unit = "KB";
            value /= 1024;
            if (value > 1000) {
                unit = "MB";
                value /= 1024;
                if (value > 1000) {
                    unit = "GB";
                    value /= 1024;
                }
            }
        }

        return decimalFormat.format(value) + "\n" + unit + "/s";
    }

    /**
     * 获取运营商
     */
    public String getProviderName() {
        String ProvidersName = "未知";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String IMSI = telephonyManager.getSubscriberId();
            AppLogger.verbose("getProvider.IMSI:" + IMSI);
            // The IMSI prefix is tried first. Only when no IMSI is available and the SIM is ready
            // does the SIM operator code decide, and that code must match exactly rather than by
            // prefix. Codes not listed leave the default label.
            if (IMSI == null) {
                if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
                    String operator = telephonyManager.getSimOperator();
                    AppLogger.verbose("getProvider.operator:" + operator);
                    if (operator != null) {
                        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                            ProvidersName = "中国移动";

                        } else if (operator.equals("46001")) {
                            ProvidersName = "中国联通";

                        } else if (operator.equals("46003")) {
                            ProvidersName = "中国电信";

                        }
                    }
                }
            } else {
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                    ProvidersName = "中国移动";

                } else if (IMSI.startsWith("46001")) {
                    ProvidersName = "中国联通";

                } else if (IMSI.startsWith("46003")) {
                    ProvidersName = "中国电信";

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ProvidersName;
    }

    /**
     * 检测当前网络状态
     */
    public String getNetworkTypeName() {
        String networkTypeName = "未知";
        // Any class code without its own case, including UNKNOWN_CODE, gives the same default
        // label as the initial value.
        int networkConnectionCode = getNetworkClass();

        switch (networkConnectionCode) {
            case WIFI_CODE:
                networkTypeName = "wifi";
                break;
            case NO_NETWORK_CODE:
                networkTypeName = "无";
                break;
            case G2_CODE:
                networkTypeName = "2G";
                break;
            case G3_CODE:
                networkTypeName = "3G";
                break;
            case G4_CODE:
                networkTypeName = "4G";
                break;
            default:
                networkTypeName = "未知";
                break;
        }
        return networkTypeName;
    }

    /**
     * Collapses a raw type into a class code. The Wi-Fi and no-network sentinels pass through, and
     * the listed telephony types become 2G, 3G or 4G codes. Any other value, including telephony
     * types not listed here, becomes UNKNOWN_CODE.
     */
    private int mapNetworkType(int typeCode) {

        int result = UNKNOWN_CODE;
        switch (typeCode) {
            case WIFI_TYPE_CODE:
                result = WIFI_CODE;
                break;
            case NO_NETWORK_CODE:
                result = NO_NETWORK_CODE;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                result = G2_CODE;
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                result = G3_CODE;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                result = G4_CODE;
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                result = UNKNOWN_CODE;
                break;
        }
        return result;
    }

    /**
     * 检测当前网络类型
     */
    private int getNetworkClass() {

        // Starts at 0, which is TelephonyManager.NETWORK_TYPE_UNKNOWN, so an exception before any
        // assignment maps to UNKNOWN_CODE.
        int networkClass = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // The network must be both available and connected; otherwise NO_NETWORK is used. A
            // connected type other than Wi-Fi or mobile is treated as an unknown telephony type.
            if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
                int type = activeNetwork.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkClass = WIFI_TYPE_CODE;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager mTelephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    networkClass = mTelephonyManager.getNetworkType();
                } else {
                    networkClass = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                }
            } else {
                networkClass = NO_NETWORK;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mapNetworkType(networkClass);
    }

    /**
     * 获取Wifi信号强度
     */
    public String getWifiRssi() {

        // If there is no connected Wi-Fi network or no connection info, the text is built from
        // this initial 85. Otherwise it is the RSSI reported for the current connection.
        int dbm = 85;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
                int type = activeNetwork.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    // 获取接入点的信息，需要获取权限<uses-permission android:name="android.permission.ACCESS_WIFI_STATE"/>
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        dbm = wifiInfo.getRssi();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbm + "dBm";
    }

    /**
     * 获取WifiSsid指连接点名称
     */
    public String getWifiSsid() {

        String ssid = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
                int type = activeNetwork.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    // 获取接入点的信息，需要获取权限<uses-permission android:name="android.permission.ACCESS_WIFI_STATE"/>
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        ssid = wifiInfo.getSSID();
                        if (ssid == null) {
                            ssid = "";
                        }

                        // getSSID() may wrap the name in double quotes, so every quote character
                        // is removed; a null SSID has already become "".
                        ssid = ssid.replaceAll("\"", "");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssid;
    }

    /**
     * 判断卡的状态
     */
    public boolean isSimReady() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the absent and unknown SIM states count as not ready; any other state, such as PIN
        // required, returns true.
        return (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT && telephonyManager
                .getSimState() != TelephonyManager.SIM_STATE_UNKNOWN);
    }

    public String getDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();

        // A null device id is replaced by a fixed string, so this method never returns null.
        if (imei == null) {
            imei = "000000000000000";
        }

        return imei;
    }

    /**
     * 获取IMSI
     */
    public String getSubscriberId() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String Imsi = telephonyManager.getSubscriberId();

        // Unlike getDeviceId, this passes a null IMSI straight through.
        return Imsi;
    }
}
