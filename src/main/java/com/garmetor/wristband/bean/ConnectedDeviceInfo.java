package com.garmetor.wristband.bean;

/**
 * DeviceInfo2 under the name the SDK's callers use.
 */
public class ConnectedDeviceInfo extends DeviceInfo2 {

    public ConnectedDeviceInfo(DeviceInfo2 info) {
        setName(info.getName());
        setAddress(info.getAddress());
        setVersion(info.getVersion());
    }
}
