/*
 * Stand-in for the MoSDK scale SDK (com.lovemo), which no registry reached here serves.
 * Names the modes an idle scale reports.
 */
package com.lovemo.lib.core;

public class BleScannerJB {
    public enum ScaleMode {
        WEIGHT,
        BODY_FAT
    }
}
