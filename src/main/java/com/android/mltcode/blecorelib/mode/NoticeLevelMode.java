package com.android.mltcode.blecorelib.mode;

/**
 * Vibration strength; the wire value is the ordinal.
 */
public enum NoticeLevelMode {
    WEAK, MEDIUM, STRONG
}
