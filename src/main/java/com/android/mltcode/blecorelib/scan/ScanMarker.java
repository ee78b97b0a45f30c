package com.android.mltcode.blecorelib.scan;

/**
 * Marker interface without members.
 */
public interface ScanMarker {
}
