/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * The SDK's preference file name and the broadcasts it sends.
 */
package com.yc.pedometer.utils;

public class GlobalVariable {
    public static final String SettingSP = "pedometer_settings";
    public static final String READ_BATTERY_ACTION = "com.yc.pedometer.READ_BATTERY";
    public static final String READ_BLE_VERSION_ACTION = "com.yc.pedometer.READ_BLE_VERSION";
}
