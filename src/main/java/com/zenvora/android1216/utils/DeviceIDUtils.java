package com.zenvora.android1216.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;

public class DeviceIDUtils {

    /**
     * The IMEI, or an empty string when there is none or the system refuses it (Android 10 and later).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getimei(Context context) {
        // Any exception, such as the system refusing the permission, ends in an empty string, as
        // does a null IMEI.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Unlike the other two methods, this one has no empty-string fallback.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The MAC of wlan0 from Android 6 on, where WifiInfo only gives 02:00:00:00:00:00; an empty string without it.
     */
    public static String getMac60() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing wlan0 or one without a hardware address gives an empty string.
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // %02x on a byte prints it unsigned in lowercase, so the bytes 0x02 and 0xAB give
                // "02:ab"; the colon goes only between bytes.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
