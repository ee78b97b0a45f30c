package com.solmeza.multi.util;

import android.util.Log;

/**
 * The wristband SDK's log, under one tag. Silent until ProtocolUtils.init switches it on.
 */
public class DebugLog {
	private static final String TAG = "solmeza";

	private static boolean debug;

	public static void setDebug(boolean debug) {
		DebugLog.debug = debug;
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (debug) {
			Log.i(TAG, msg);
		}
	}
}
