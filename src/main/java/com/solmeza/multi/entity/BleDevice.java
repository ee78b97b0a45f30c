package com.solmeza.multi.entity;

/**
 * A band found by BleScanTool: its advertised name (null when it sends none) and its MAC address.
 */
public class BleDevice {
	public String mDeviceName;
	public String mDeviceAddress;

	public BleDevice(String deviceName, String deviceAddress) {
		mDeviceName = deviceName;
		mDeviceAddress = deviceAddress;
	}
}
