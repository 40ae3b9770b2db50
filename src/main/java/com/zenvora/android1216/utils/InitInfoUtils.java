/*
 * Static helpers that each read one device, locale, network or app property and return it as a
 * string for the init request. They keep no state, and each call queries Locale, TimeZone, Build
 * or a system service afresh. Several lookups fall back to a marker when data is missing: an empty
 * string for the MAC, IP and app version, null for the package name, and noFound for the network
 * type and Wi-Fi name.
 */
package com.zenvora.android1216.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

public class InitInfoUtils {
    public static String getCountry() {
        // This is the region part of the default locale, which is empty when the locale has no
        // country.
        return Locale.getDefault().getCountry();// 获取国家
    }

    // 设备mac地址
    public static String getMac(Context context) {
        String mac;
        // From API 23 the value comes only from DeviceIDUtils.getMac60. Older releases ask
        // WifiManager first and fall back to getMac60 when it reports nothing or the fixed
        // address.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mac = DeviceIDUtils.getMac60();
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            mac = wifiManager.getConnectionInfo().getMacAddress();
            if (TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac)) {
                mac = DeviceIDUtils.getMac60();
            }
        }
        // This check runs after both paths, so the fixed address never leaves this method; it
        // becomes an empty string.
        if ("02:00:00:00:00:00".equals(mac)) {
            mac = "";
        }
        return mac;
    }

    // 设备名
    public static String getDname() {
        return Build.DEVICE;
    }

    // 设备型号
    public static String getModelname() {
        return Build.MODEL;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getWifiname(Context context) {
        String wifiName = "noFound";
        // The branch depends on API level. API 27 reads the active network's extra info, API 29
        // and above return noFound, and API 26 or lower and API 28 read the SSID from WifiManager.
        // For example, API 28 fails the second test and takes the else branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            // 仅8.1（27）通过网络附加信息获取，其余版本返回"noFound"
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return "noFound";
                }
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    return "noFound";
                }
                if (networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                    // Quotes are stripped as for the SSID below. A network that is not connected,
                    // or has no extra info, keeps noFound.
                    wifiName = networkInfo.getExtraInfo().replace("\"", "");
                }
            }
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "noFound";
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            // 此处获取的ssid是带双引号的
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 安卓4.4（19）以上
                wifiName = info.getSSID().replace("\"", "");
            } else {
                // Below API 19 the SSID is returned exactly as reported, without stripping quotes.
                wifiName = info.getSSID();
            }
        }
        return wifiName;
    }

    /**
     * The context is not used. A default locale of English in the US gives en-US, and a locale
     * without a country gives en- with an empty tail.
     */
    public static String getLanguage(Context context) {
        // zh-CN  en-US 语言区域标识
        return Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
    }

    public static String getEip(Context context) {
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // The IPv4 address comes packed into an int from the current Wi-Fi connection. Any
            // exception, including a null WifiManager, yields an empty string.
            int ip = wifiInfo.getIpAddress();
            return int2ip(ip);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The low byte is read as the first octet, so 0x0101A8C0 gives 192.168.1.1. Masking each
     * shifted value with 0xFF drops the sign bits that the arithmetic shift copies in.
     */
    private static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    public static String getTimezone() {
        // 时区信息 格式：(时区ID).(时区简称)
        TimeZone tz = TimeZone.getDefault();
        // Produces text such as (Europe/Paris).(CET). It always uses the standard-time short name,
        // even during daylight saving.
        return "(" + tz.getID() + ").(" + tz.getDisplayName(false, TimeZone.SHORT) + ")";
    }

    public static String getOsversion() {
        return Build.VERSION.RELEASE;// 获取系统版本
    }

    /**
     * 手机网络检测
     *
     * @return "wifi" "4G" "3G" "2G" "noFound"
     */
    public static String getNetWork(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return "noFound";
        }
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info == null) {
            return "noFound";
        }
        // Only Wi-Fi and mobile types get a label; any other active type, such as Ethernet, stays
        // noFound.
        int netType = info.getType();
        String netstring = "noFound";
        if (netType == ConnectivityManager.TYPE_WIFI) {//wifi
            netstring = "wifi";
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {//mobile
            int netsubtype = info.getSubtype();
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyManager == null) {
                return "noFound";
            }
            // UMTS while not roaming counts as 3G, and every other mobile subtype counts as 2G.
            // LTE reported by TelephonyManager then overrides either result to 4G, so an LTE
            // connection is first set to 2G and then to 4G.
            if (netsubtype == TelephonyManager.NETWORK_TYPE_UMTS && !mTelephonyManager.isNetworkRoaming()) {
                netstring = "3G";
            } else {
                netstring = "2G";
            }
            if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                netstring = "4G";
            }
        }
        return netstring;
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // This is the manifest versionName. A failed lookup gives an empty string here, while
            // getBundleId below gives null.
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getBundleId(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSdkVersion(){
        // A fixed identifier written into the code, not read from the build or the manifest.
        return "androidwdsdk5.3.7";
    }
}
