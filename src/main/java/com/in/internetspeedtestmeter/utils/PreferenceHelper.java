package com.in.internetspeedtestmeter.utils;

import android.content.Context;

/**
 * The app's switches, kept in one SharedPreferences file. A key never set reads false.
 */
public class PreferenceHelper {

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
