/*
 * Keeps the application context in the static appContext field, set in onCreate, and installs
 * MultiDex in attachBaseContext, which runs before onCreate.
 */
package com.in.internetspeedtestmeter;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.appContext = getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        android.support.multidex.MultiDex.install(this);
    }
}
