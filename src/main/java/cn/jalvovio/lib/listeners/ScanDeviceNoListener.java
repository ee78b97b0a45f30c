/*
 * Receives a found device number, or an error; DeviceNoScanner sends -1 when WiFi is off and -2
 * when no device is found.
 */
package cn.jalvovio.lib.listeners;

public interface ScanDeviceNoListener {
    void onScanResult(String deviceno);

    void onError(int code, String msg);
}
