/*
 * Holds shared settings: a type name, a 20 s scan period and a 10 min data expiry.
 */
package com.torvolio.temp.connector.utils;

public class BleConstants {
    public static final String TYPE_NAME = "BLE_TEMP";
    public static final long SCAN_PERIOD_MS = 20 * 1000; //ms
    public static final long DATA_EXPIRE_MS = 10 * 60 * 1000; //ms
}
