/*
 * Holds the two strings that identify a device: its hardware version and its unique id. Both are
 * set and read through plain accessors and stay null until assigned.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class LoginBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 硬件版本号
	 */
	private String hardwareVersion;
	/**
	 * 设备唯一ID
	 */
	private String deviceId;
	
	public String getDeviceId() {
		return deviceId;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	@Override
	public String toString() {
		// Prints both strings, showing "null" for any that was never set.
		return "LoginBean [hardwareVersion=" + hardwareVersion + ", deviceId=" + deviceId + "]";
	}

}
