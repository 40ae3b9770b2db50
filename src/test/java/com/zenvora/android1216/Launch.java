package com.zenvora.android1216;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric is the host. It creates MyApplication, sets the device's ANDROID_ID, grants both permissions
 * as a user who says yes, starts MainActivity and runs the main looper until the WebView has loaded a page or a toast
 * shows. Run only by name: mvn -q test -Dtest=Launch -Dapi.base.url=http://127.0.0.1:8080/
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set before MainActivity starts, so the id it reads and sends is this
        // value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Both permissions are granted up front, so no permission request is left waiting for an
        // answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        // This runs at most 300 rounds of 100 ms, about 30 seconds, and stops at the first loaded
        // URL or toast; nothing is asserted, the outcome is only printed.
        for (int i = 0; i < 300 && shadowOf(webView).getLastLoadedUrl() == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            // idle runs what the network callback posted to the main thread, and the sleep gives
            // the network thread time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("orientation: " + activity.getRequestedOrientation() + " (0 landscape, 1 portrait)");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
