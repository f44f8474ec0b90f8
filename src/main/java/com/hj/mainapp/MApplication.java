/*
 * Application class for the app process that installs MultiDex on the base context before the
 * DCloud application setup runs.
 */
package com.hj.mainapp;

import android.content.Context;

import androidx.multidex.MultiDex;

import io.dcloud.application.DCloudApplication;

public class MApplication extends DCloudApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex must be installed first, so classes in secondary dex files load during the
        // parent setup.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
