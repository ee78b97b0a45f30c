package com.android.mltcode.blecorelib.mode;

/**
 * Switch state; the wire value is the ordinal (0 off, 1 on).
 */
public enum SwithMode {
    OFF, ON
}
