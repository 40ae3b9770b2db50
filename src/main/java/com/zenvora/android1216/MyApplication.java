/*
 * Starts the device-ID library as early as attachBaseContext, then starts crash reporting in
 * onCreate.
 */
package com.zenvora.android1216;

import android.app.Application;
import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
    private static final String buglyAppid = "YOUR_BUGLY_APP_ID";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // An initialization exception is printed and ignored, so app startup continues.
        try {
            JLibrary.InitEntry(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The false argument turns off the crash reporter's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), buglyAppid, false);
    }
}
