/*
 * Stand-in for the Mio BLE SDK (com.mioglobal.android.ble.sdk), which no registry reached here serves.
 * Names the bike sensor's work modes.
 */
package com.mioglobal.android.ble.sdk;

public interface MioBikeSensorInterface {
    enum VeloAppType {
    }

    enum BikeNum {
    }
}
