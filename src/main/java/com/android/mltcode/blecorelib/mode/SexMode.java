package com.android.mltcode.blecorelib.mode;

/**
 * The wire value is the ordinal.
 */
public enum SexMode {
    MALE, FEMALE
}
