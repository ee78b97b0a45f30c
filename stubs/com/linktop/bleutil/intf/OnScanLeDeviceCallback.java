/*
 * Stand-in for the Linktop thermometer SDK (com.linktop.bleutil), which no registry reached here
 * serves. Told of each thermometer reading seen while scanning (temperature in hundredths of a
 * degree Celsius, battery voltage in millivolts) and of the end of the scan.
 */
package com.linktop.bleutil.intf;

public interface OnScanLeDeviceCallback {
    void onScanEnd();

    void onScanResult(String name, String mac, int temperature, int voltage);
}
