/*
 * Receives each value decoded from the patch: charge flag, serial, temperature, hardware version
 * and battery.
 */
package com.torvolio.temp.connector.callback;

/**
 * 体温贴数据回调：充电状态、序列号、当前体温、硬件版本与电量
 */
public interface ErrorListener {
    void receiveCharge(boolean charge);

    void receiveSerial(String serial);

    void receiveCurrentTemp(float temp);

    void receiveHardVersion(String hard);

    void receiveBattery(Integer battery);
}
