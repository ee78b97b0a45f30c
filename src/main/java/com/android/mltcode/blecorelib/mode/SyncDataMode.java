package com.android.mltcode.blecorelib.mode;

/**
 * Data set a sync request asks for; the wire value is the ordinal, or 0xFF for ALL.
 */
public enum SyncDataMode {
    SPORT, SLEEP, HEARTRATE, BLOOD_PRESSURE, BLOOD_OXYGEN, ALL
}
