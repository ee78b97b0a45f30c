package com.android.mltcode.blecorelib.mode;

/**
 * Activity of a sports record; the wire value is the ordinal.
 */
public enum SportsMode {
    WALK, RUN, CYCLE
}
