/*
 * Writes messages to the Android log under one fixed tag, and each level method returns at once
 * when the shared static debug flag is off. The Throwable overloads first turn the whole cause
 * chain into one string and then log it at error or warning level. setDebug passes the flag to the
 * parent class as well as storing it here.
 */
package com.evmero.protocol.util;

import android.util.Log;

import com.inuker.bluetooth.library.b.a_2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 日志
 *
 */
public class LogUtil extends a_2 {

    /**
     * Public and mutable, so code can flip it directly, bypassing setDebug, and then the parent
     * class is not told.
     */
    public static boolean debugEnabled = true;
    private static final String TAG = "sdk-profile";

    /**
     * Appends the printed trace of each throwable in the cause chain to one buffer; a null
     * argument skips the loop and yields an empty string.
     */
    private static String stackTraceToString(Throwable aThrowable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        Throwable throwable = aThrowable;
        while (throwable != null) {
            throwable.printStackTrace(printWriter);
            throwable = throwable.getCause();
        }
        String stacktrace = result.toString();
        printWriter.close();
        return stacktrace;
    }

    public static void d(String message) {
        if (!debugEnabled)
            return;
        Log.d(TAG, message);
    }

    public static void e(String message) {
        if (!debugEnabled)
            return;
        Log.e(TAG, message);
    }

    /**
     * The flag is checked before the trace is built, so a disabled logger does no string work at
     * all.
     */
    public static void e(Throwable tr) {
        if (!debugEnabled)
            return;
        e(stackTraceToString(tr));
    }


    public static void i(String message) {
        if (!debugEnabled)
            return;
        Log.i(TAG, message);
    }

    /**
     * The parent class is updated first, then this class's own flag.
     */
    public static void setDebug(boolean debug) {
        a_2.setDebug(debug);
        debugEnabled = debug;
    }

    public static void v(String message) {
        if (!debugEnabled)
            return;
        Log.v(TAG, message);
    }

    public static void w(String message) {
        if (!debugEnabled)
            return;
        Log.w(TAG, message);

    }

    public static void w(Throwable tr) {
        if (!debugEnabled)
            return;
        w(stackTraceToString(tr));
    }

}
