package com.android.mltcode.blecorelib.i;

/**
 * The library's logger under another name; see util.BleLog.
 */
public class BleLog extends com.android.mltcode.blecorelib.util.BleLog {
}
