/*
 * Keeps the SDK's settings in one private preferences file. put picks the typed setter from the
 * value's runtime type, and get picks the typed getter from the default's type, so a key must be
 * read with a default of the type it was put with.
 */
package com.dortano.i;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, for strings, ints, longs and booleans.
 */
public class PrefsHelper {
    private static final String NAME = "dortano_sdk";

    /**
     * Integer, Long and Boolean keep their own types; any other value is stored as its toString
     * text, and null is passed on as a null string.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply commits in the background, so put returns before the write reaches storage.
        editor.apply();
    }

    /**
     * The stored value, or defaultValue (whose type says how to read it) when there is none.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // A default of any type other than Integer, Long or Boolean, including null, is read
        // through getString.
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        return prefs.getString(key, (String) defaultValue);
    }
}
