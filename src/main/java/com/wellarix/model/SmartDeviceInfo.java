package com.wellarix.model;

/**
 * A thermometer found by a scan or stored as the bound one.
 */
public class SmartDeviceInfo {

	private String deviceAddress;
	private String deviceName;

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
