/*
 * Stand-in for the Linktop thermometer SDK (com.linktop.bleutil), which no registry reached here
 * serves. The thermometers send their readings in advertisements whose layout is not known here,
 * so this stand-in holds the callback of the running scan and a run or test hands in each reading
 * seen (deliverReading; false when no scan is running). stopScanLeDevice ends the scan and tells
 * the callback.
 */
package com.linktop.bleutil;

import android.content.Context;

import com.linktop.bleutil.intf.OnScanLeDeviceCallback;

public class LtThermometerApi {
    private static LtThermometerApi instance;

    private OnScanLeDeviceCallback callback;

    public static synchronized LtThermometerApi getInstance(Context context) {
        if (instance == null) {
            instance = new LtThermometerApi();
        }
        return instance;
    }

    public synchronized void scanTemperature(OnScanLeDeviceCallback callback) {
        this.callback = callback;
    }

    public void stopScanLeDevice() {
        OnScanLeDeviceCallback c;
        synchronized (this) {
            c = callback;
            callback = null;
        }
        if (c != null) {
            c.onScanEnd();
        }
    }

    public boolean deliverReading(String name, String mac, int temperature, int voltage) {
        OnScanLeDeviceCallback c;
        synchronized (this) {
            c = callback;
        }
        if (c == null) {
            return false;
        }
        c.onScanResult(name, mac, temperature, voltage);
        return true;
    }
}
