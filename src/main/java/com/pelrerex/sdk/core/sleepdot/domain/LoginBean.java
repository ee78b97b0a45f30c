/*
 * A serializable bean for a login result, carrying the device id and the hardware version as plain
 * strings with getters and setters.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 登录结果：设备 id 与硬件版本
 */
public class LoginBean extends BaseBean {
	/**
	 * Fixed at 1, so adding or removing fields does not by itself change the serialized form's id.
	 */
	private static final long serialVersionUID = 1L;
	private String deviceId;
	private String hardwareVersion;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}
}
