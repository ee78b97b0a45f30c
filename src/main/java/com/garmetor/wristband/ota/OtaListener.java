/*
 * Result of OTA preparation: the band ready to upgrade, or an error code.
 */
package com.garmetor.wristband.ota;

/**
 * OTA 准备结果：可以升级的手环，或错误码
 */
public interface OtaListener {
    void onPrepared(String deviceName, String deviceAddress, String deviceVersion);

    void onError(int errorCode);
}
