/*
 * Writes debug log lines only while AppConfig reports logging as enabled.
 */
package com.dortano.util;

import android.util.Log;

import com.dortano.config.AppConfig;

public class Logger {
    public static void log(String tag, String msg) {
        if (AppConfig.isLogEnabled()) {
            Log.d(tag, msg);
        }
    }
}
