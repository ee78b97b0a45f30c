package com.seltavik.jkehrvip.utils;

/**
 * The name some screens use for {@link PreferenceUtils}; it reads the same settings.
 */
public class Preferences extends PreferenceUtils {
    private static Preferences instance;

    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }
}
