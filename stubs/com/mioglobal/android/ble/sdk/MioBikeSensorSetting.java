/*
 * Stand-in for the Mio BLE SDK (com.mioglobal.android.ble.sdk), which no registry reached here serves.
 * A bike sensor's settings as the device reports them.
 */
package com.mioglobal.android.ble.sdk;

public class MioBikeSensorSetting {
}
