package com.android.mltcode.blecorelib.mode;

/**
 * Whether a page can be shown; the wire value is the ordinal.
 */
public enum DisplayAbleMode {
    DISABLE, ENABLE
}
