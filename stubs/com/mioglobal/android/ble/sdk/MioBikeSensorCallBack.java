/*
 * Stand-in for the Mio BLE SDK (com.mioglobal.android.ble.sdk), which no registry reached here serves.
 * Told of a bike sensor paired with the device.
 */
package com.mioglobal.android.ble.sdk;

public interface MioBikeSensorCallBack {
    void onBikeSensorScan(int i, int i1, short i2, short i3);

    void onBikeSensorSetting(short i);

    void onBikeSensorGetting(MioBikeSensorSetting mioBikeSensorSetting);

    void onNotificationSensorData(short i, int i1, int i2);

    void onVeloWorkModeGet(MioBikeSensorInterface.VeloAppType veloAppType, MioBikeSensorInterface.BikeNum bikeNum, MioUserSetting.VeloMemoryState veloMemoryState, short i);

    void onVeloWorkModeSet(short i);

    void onNotificationBikeCadence(int i);

    void onNotificationBikeSpeed(float v, float v1);

}
