package cn.jalvovio.core.lib.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import cn.jalvovio.lib.listeners.ScanDeviceNoListener;

/**
 * Finds the number of a WiFi device: the hardware address of the access point the device opens,
 * whose name holds the device's name, among the phone's latest WiFi scan.
 */
public class DeviceNoScanner {
    private static final DeviceNoScanner INSTANCE = new DeviceNoScanner();

    public static DeviceNoScanner getInstance() {
        return INSTANCE;
    }

    public void scanDevice(Context context, String devicetype, String devicename, String custom_id,
                           ScanDeviceNoListener listener) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            listener.onError(-1, "请先打开系统WiFi");
            return;
        }
        for (ScanResult result : wifiManager.getScanResults()) {
            if (result.SSID != null && devicename != null && result.SSID.contains(devicename)) {
                listener.onScanResult(result.BSSID);
                return;
            }
        }
        listener.onError(-2, "未找到设备");
    }
}
