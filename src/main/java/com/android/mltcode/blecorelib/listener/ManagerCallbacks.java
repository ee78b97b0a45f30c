package com.android.mltcode.blecorelib.listener;

/**
 * Link events of the band.
 */
public interface ManagerCallbacks {

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onLinklossOccur();

    void onDeviceNotSupported();

    void onBonded();

    void onError(String message, int code);
}
