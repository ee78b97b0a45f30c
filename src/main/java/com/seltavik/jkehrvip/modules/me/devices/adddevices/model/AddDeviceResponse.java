package com.seltavik.jkehrvip.modules.me.devices.adddevices.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The outer answer holds the devices in deviceList; each of them carries its id and name.
 */
public class AddDeviceResponse extends BaseResponse<AddDeviceResponse> {
    private List<AddDeviceResponse> deviceList;
    private int deviceId;
    private String deviceName;

    public List<AddDeviceResponse> getDeviceList() {
        return deviceList;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
