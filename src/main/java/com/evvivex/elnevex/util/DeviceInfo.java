/*
 * Gathers device facts for display or reporting: memory, CPU, screen, storage, telephony and Wi-Fi
 * details. Each instance keeps the Context it was built with and uses it for system services, and
 * getScreenResolution also needs that Context to be an Activity. Kernel files are read either
 * directly or through a cat subprocess. I/O failures give empty, zero or "N/A" results instead of
 * exceptions.
 */
package com.evvivex.elnevex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {
    private Context context;

    public DeviceInfo(Context context) {
        this.context=context;
    }

    /**
     * 获得设备可用的内存大小
     */
    public String getAvailableMemory() {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the MemoryInfo object passed in rather than returning a new one.
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
    }

    /**
     * 读取CPU最大频率
     * */
    public String getCpuMaxFreq() {
        String result = "";
        ProcessBuilder cmd;
        InputStream in = null;
        try
        {
            String args = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
            String[] CPU_MAX_FREQ_INFO_COMMOND = {
                    "/system/bin/cat", args
            };
            cmd = new ProcessBuilder(CPU_MAX_FREQ_INFO_COMMOND);
            // Runs cat on the cpufreq file for CPU 0 and reads its stdout in 24-byte chunks,
            // appending each chunk as text. trim() at the end strips the trailing newline and any
            // unused buffer characters. On IOException the result becomes "N/A".
            Process process = cmd.start();
            in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1)
            {
                result = result + new String(re);
            }
            in.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }
    /**
     * 获取当前手机的内存大小，单位MB
     */
    public long getTotalMemoryMb() {
        long totalMemorySize = 0;
        String dir = "/proc/meminfo";
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader br = new BufferedReader(fr, 8192);
            String memoryLine = br.readLine();
            // Only the first line is read, expected as label, number and unit, so tokens[1] is the
            // kilobyte count. Example: "MemTotal: 2048000 kB" gives 2048000 × 1024 = 2,097,152,000
            // bytes, which the division by 1,048,576 below turns into 2000 MB.
            String[] tokens = memoryLine.split("\\s+");
            for (String num : tokens) {
                // Logs each token, using the whole line as the log tag.
                AppLogger.info(memoryLine, num + "\t");
            }
            totalMemorySize = Integer.valueOf(tokens[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            br.close();
        } catch (IOException e) {
        }
        totalMemorySize /= 1048576;
        // If the file can't be read, the total stays 0 and 0 is returned; only a negative result
        // is replaced by 1964.
        return totalMemorySize < 0 ? 1964 : totalMemorySize;
    }

    /**
     * 获取当前手机的分辨率
     *
     * @return 手机的分辨率 宽度*高度 例如：320*480
     */
    public String getScreenResolution() {
        // The cast means the stored Context must be an Activity. The width comes first, joined to
        // the height by "*".
        return ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() + "*"
                + ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 获取手机的IMEI号、手机型号、手机品牌、系统版本号、主板名称
     *
     * @return 手机的IMEI号、手机型号、手机品牌、系统版本号、主板名称
     */

    public List<String> getDeviceInfoList() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        List<String> list = new ArrayList<String>();
        String telImei = telephonyManager.getDeviceId();
        String telModel = Build.MODEL; // 手机型号
        String telBRAND = Build.BRAND;// 手机品牌
        String version = Build.VERSION.RELEASE;// android系统版本号
        // The order is fixed as device id, model, brand, release version, board, so a caller
        // reading by index depends on it.
        list.add(telImei);
        list.add(telModel);
        list.add(telBRAND);
        list.add(version);
        list.add(Build.BOARD); // 手机主板名称
        // No identifier or phone number goes to the log.
        AppLogger.info("text", "手机型号：" + telModel + "手机品牌：" + telBRAND);
        return list;
    }

    /**
     * 获取手机的mac地址
     */
    public String getWifiMac() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAdd = wifiInfo.getMacAddress();
        AppLogger.info("text", "手机macAdd:" + macAdd);
        return macAdd;
    }

    /**
     * 获取手机CPU信息
     */
    public String[] getCpuInfo() {
        // /proc/cpuinfo

        String path = "/proc/cpuinfo";
        String line = "";
        String[] cpuInfo = { "", "" };
        String[] tokens;
        try {
            FileReader fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(fr, 8192);
            line = reader.readLine();
            // The first line only decides whether cpuInfo[0] is set: when it splits into more than
            // two tokens, that slot gets Build.HARDWARE, not text from the file.
            tokens = line.split("\\s+");
            for (int i = 2; i < tokens.length; i++) {
                cpuInfo[0] = android.os.Build.HARDWARE;
            }
            line = reader.readLine();
            tokens = line.split("\\s+");
            // The third whitespace-separated token of the second line is appended to the empty
            // string in cpuInfo[1]. If reading fails, both slots may stay empty.
            cpuInfo[1] += tokens[2];
            reader.close();
        } catch (IOException e) {
        }
        AppLogger.info("text", "cpuinfo:" + cpuInfo[0] + " " + cpuInfo[1]);
        return cpuInfo;
    }

    /**
     * 获取手机存储空间总大小
     * */
    public String getTotalStorage(){
        File externalFile = Environment.getExternalStorageDirectory();
        StatFs statf = new StatFs(externalFile.getPath());
        long blockSize = statf.getBlockSize();//获取SDcard的Block大小
        long blockCount = statf.getBlockCount();//获取SDcard的Block的数量
        // The total size of the external storage volume is block count times block size. Both are
        // held as long, so the product is computed in 64 bits.
        return Formatter.formatFileSize(context, blockCount * blockSize);//返回上述两数的积，SDcard的总大小

    }
}
