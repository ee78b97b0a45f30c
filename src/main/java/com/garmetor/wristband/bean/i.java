package com.garmetor.wristband.bean;

/**
 * DeviceInfo2 under the name the SDK's callers use.
 */
public class i extends DeviceInfo2 {

    public i(DeviceInfo2 info) {
        setName(info.getName());
        setAddress(info.getAddress());
        setVersion(info.getVersion());
    }
}
