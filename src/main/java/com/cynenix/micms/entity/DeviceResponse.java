/*
 * Plain holder for a device reply: an int code, an error message and, for a successful reply, the
 * DeviceStatus result, each reachable only through its getter and setter.
 */
package com.cynenix.micms.entity;

/**
 * 设备应答包
 */
public class DeviceResponse {
	/**
	 * 应答码
	 */
	private int code;
	/**
	 * 错误信息
	 */
	private String errorMsg;
	/**
	 * 正常应答的返回结果
	 */
	private DeviceStatus successResult;

	public int getCode() {
		return code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public DeviceStatus getSuccessResult() {
		return successResult;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setSuccessResult(DeviceStatus successResult) {
		this.successResult = successResult;
	}
}
