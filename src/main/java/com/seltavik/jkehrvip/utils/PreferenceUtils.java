/*
 * getInstance creates one shared object on its first call. Every get and put opens the same
 * private file, named by NAME, through the application context. Each put writes one key with
 * apply, which updates the in-memory values at once and writes the file in the background.
 */
package com.seltavik.jkehrvip.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltavik.jkehrvip.SeltaVikVipApplication;

/**
 * The app's stored settings: the login token, the user's ids and profile values.
 */
public class PreferenceUtils {
    private static final String NAME = "jkehrvip";
    private static PreferenceUtils instance;

    /**
     * The file is looked up again on each call, so the application context must exist whenever a
     * value is read or written.
     */
    private static SharedPreferences preferences() {
        return SeltaVikVipApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance() {
        if (instance == null) {
            instance = new PreferenceUtils();
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
