/*
 * Puts the band into OTA mode and reports through the listener set here.
 */
package com.garmetor.wristband.ota;

/**
 * 让手环进入 OTA 模式
 */
public interface OtaPreparable {
    void prepare();

    void setListener(OtaListener listener);

    void release();
}
