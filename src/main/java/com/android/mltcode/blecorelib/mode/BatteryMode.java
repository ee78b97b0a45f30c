package com.android.mltcode.blecorelib.mode;

/**
 * Charging state; the wire value is the ordinal.
 */
public enum BatteryMode {
    NORMAL, CHARGING, FULL
}
