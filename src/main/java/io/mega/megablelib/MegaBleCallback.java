package io.mega.megablelib;

import io.mega.megablelib.model.MegaBleDevice;
import io.mega.megablelib.model.MegaBleLive;

/**
 * Everything MegaBleClient reports back to the app: connection, the bind/time/user-info steps,
 * live readings, big-data transfers and device state.
 */
public interface MegaBleCallback {

    void onConnectionStateChange(boolean connected, MegaBleDevice device);

    void onError(int errorCode);

    void onStart();

    void onTokenReceived(String token);

    void onKnockDevice();

    void onOperationStatus(int status);

    void onDeviceInfoReceived(MegaBleDevice device);

    void onSetUserInfo();

    void onIdle();

    void onBatteryChanged(int level, int isCharging);

    void onLiveDataReceived(MegaBleLive live);

    void onRssiReceived(int rssi);

    void onSyncingDataProgress(int progress);

    void onSyncMonitorDataComplete(byte[] data);

    void onDailyDataComplete(byte[] data);

    void onReadyToDfu();
}
