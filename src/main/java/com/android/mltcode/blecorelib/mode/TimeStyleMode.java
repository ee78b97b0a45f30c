package com.android.mltcode.blecorelib.mode;

/**
 * Watch face; bit i of the time-style mask is the ordinal.
 */
public enum TimeStyleMode {
    STYLE_1, STYLE_2, STYLE_3, STYLE_4, STYLE_5, STYLE_6, STYLE_7
}
