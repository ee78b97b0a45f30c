package com.landicorp.ble;

import com.landicorp.robert.comm.api.DeviceInfo;

/**
 * Devices found by BleCommManager.searchDevices, and the end of the search.
 */
public interface DeviceSearchListener {

    void discoverOneDevice(DeviceInfo device);

    void discoverComplete();
}
