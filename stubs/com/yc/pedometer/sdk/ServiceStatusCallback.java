/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * Told the state of the SDK's Bluetooth service.
 */
package com.yc.pedometer.sdk;

public interface ServiceStatusCallback {
    void OnServiceStatuslt(int status);
}
