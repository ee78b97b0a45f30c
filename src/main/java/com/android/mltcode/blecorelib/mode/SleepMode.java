package com.android.mltcode.blecorelib.mode;

/**
 * Sleep state of a sleep record; the wire value is the ordinal.
 */
public enum SleepMode {
    AWAKE, LIGHT, DEEP
}
