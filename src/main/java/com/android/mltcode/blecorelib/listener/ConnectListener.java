package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.manager.IBleDevice;

/**
 * Link state of the band: every status change, and failures to start a connection.
 */
public interface ConnectListener {

    void onConectListener(IBleDevice.DeviceStatus status);

    void onConnectFailure(String message);
}
