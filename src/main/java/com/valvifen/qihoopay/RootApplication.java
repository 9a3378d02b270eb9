/*
 * Stores the app's version code (as a string) and version name into Config at startup, and keeps
 * the application context in a static field for code that has no Context at hand.
 */
package com.valvifen.qihoopay;

import android.app.Application;
import android.content.Context;

import com.valvifen.qihoopay.config.Config;
import com.valvifen.qihoopay.util.PayUtils;

public class RootApplication extends Application {
    static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private void initConfig() {
        Config.versionCode = PayUtils.getVersionCode(this) + "";
        Config.versionName = PayUtils.getVersionName(this);
    }

    @Override
    public void onCreate() {
        initConfig();
        appContext = getApplicationContext();
        super.onCreate();
    }
}
