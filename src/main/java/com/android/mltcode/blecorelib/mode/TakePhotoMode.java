package com.android.mltcode.blecorelib.mode;

/**
 * Camera mode on the band; the wire value is the ordinal.
 */
public enum TakePhotoMode {
    EXIT, ENTER
}
