package com.garmetor.wristband.c;

import com.garmetor.wristband.bean.DeviceInfo2;
import com.garmetor.wristband.bean.ConnectedDeviceInfo;
import com.garmetor.wristband.connector.ConnectorListener;

/**
 * ConnectorListener under the name the SDK's callers use; the connected device arrives as
 * bean.ConnectedDeviceInfo.
 */
public abstract class WristbandConnectorListener implements ConnectorListener {

    public abstract void onConnect(ConnectedDeviceInfo deviceInfo);

    @Override
    public final void onConnect(DeviceInfo2 deviceInfo) {
        onConnect(new ConnectedDeviceInfo(deviceInfo));
    }
}
