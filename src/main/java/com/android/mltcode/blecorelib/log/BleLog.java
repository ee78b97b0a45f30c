package com.android.mltcode.blecorelib.log;

/**
 * The library's logger under another name; see util.BleLog.
 */
public class BleLog extends com.android.mltcode.blecorelib.util.BleLog {
}
