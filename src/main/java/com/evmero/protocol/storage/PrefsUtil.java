/*
 * Reads and writes single strings under any key in the SDK preferences file, using apply for the
 * write.
 */
package com.evmero.protocol.storage;

import android.content.Context;

/**
 * Strings in the SDK's preferences file.
 */
public class PrefsUtil {

    /**
     * Same name as SpHelper.FILE, so keys used here share a file with the watch state.
     */
    private static final String FILE = "evmero_sdk";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
