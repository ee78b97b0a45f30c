package com.android.mltcode.blecorelib.mode;

/**
 * Result byte of bind and response frames; the wire value is the ordinal.
 */
public enum ResultMode {
    SUCCESS, FAILURE, WAIT
}
