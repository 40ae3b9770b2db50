/*
 * Checks InitInfoUtils' network name, Wi-Fi IP and timezone strings against Robolectric's shadow
 * ConnectivityManager, TelephonyManager and WifiManager, set up for each case. Each step changes
 * shadow state in place, so later asserts in a test see what earlier lines set.
 */
package com.zenvora.android1216.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class InitInfoUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A negative type clears the active network. Otherwise it installs a connected network of that
     * type and subtype.
     */
    private void network(int type, int subtype) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkIsNamedByTypeAndTelephony() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals("wifi", InitInfoUtils.getNetWork(context));
        // A mobile network with the EDGE subtype is named 2G.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", InitInfoUtils.getNetWork(context));
        // The telephony type alone changes the answer to 4G while the network info still says
        // EDGE, so for mobile the name follows TelephonyManager's type.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", InitInfoUtils.getNetWork(context));
        // No active network gives noFound.
        network(-1, 0);
        assertEquals("noFound", InitInfoUtils.getNetWork(context));
    }

    @Test
    public void ipIsReadLowByteFirst() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // WifiInfo's setter is a hidden API, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
                ClassParameter.from(InetAddress.class, InetAddress.getByName("192.0.2.7")));
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("192.0.2.7", InitInfoUtils.getEip(context));
    }

    @Test
    public void timezoneIsIdAndStandardShortName() {
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // New York observes daylight time part of the year, yet EST is expected, so the
            // standard-time short name is used whatever the date.
            assertEquals("(America/New_York).(EST)", InitInfoUtils.getTimezone());
        } finally {
            // Restores the JVM default so other tests keep their timezone.
            TimeZone.setDefault(before);
        }
    }
}
