package com.android.mltcode.blecorelib.util;

/**
 * The library's logger under another name; see BleLog.
 */
public class LogUtil extends BleLog {
}
