/*
 * Receives each patch found by TempScanner during a scan.
 */
package com.torvolio.temp.connector.a.b;

import com.torvolio.temp.connector.bean.DeviceBean;

/**
 * 扫描到体温贴时回调
 */
public interface TempScanListener {
    void onDeviceFound(DeviceBean deviceBean);
}
