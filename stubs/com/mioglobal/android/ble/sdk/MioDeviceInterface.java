/*
 * Stand-in for the Mio BLE SDK (com.mioglobal.android.ble.sdk), which no registry reached here serves.
 * Names the kinds of command a connection sends.
 */
package com.mioglobal.android.ble.sdk;

public interface MioDeviceInterface {
    enum CMD_TYPE {
    }
}
