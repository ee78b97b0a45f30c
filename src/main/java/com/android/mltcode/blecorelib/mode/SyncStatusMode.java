package com.android.mltcode.blecorelib.mode;

/**
 * State of a data sync reported by the band; the wire value is the ordinal.
 */
public enum SyncStatusMode {
    START, FINISH
}
