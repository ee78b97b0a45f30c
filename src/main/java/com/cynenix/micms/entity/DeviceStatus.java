/*
 * Mutable bean holding one snapshot of a device: connection, sampling, stored-record and
 * data-receiving flags, signal strength, battery level, and identity strings for manufacturer,
 * serial number, hardware and firmware. It has no logic: each field is read and written only
 * through its own getter and setter, so any caller may fill it piece by piece. Nothing checks the
 * values, and unset fields keep the Java defaults (false, 0, null).
 */
package com.cynenix.micms.entity;

/**
 * 设备状态实体类，用于存放设备状态相关的数据
 */
public class DeviceStatus {
	/**
	 * 为true表示已连接
	 */
	private boolean connected;
	/**
	 * 信号强度
	 */
	private int rssi;
	/**
	 * 设备的制造商名称
	 */
	private String manufacturerName;
	/**
	 * 设备的序列号
	 */
	private String serialNum;
	/**
	 * 设备的硬件版本
	 */
	private String hardwareVersion;
	/**
	 * 设备的固件版本
	 */
	private String firmwareVersion;
	/**
	 * 设备的电池余量
	 */
	private byte batteryLevel;
	/**
	 * 为true表示正在采样
	 */
	private boolean sampling;
	/**
	 * 为true表示设备端存在记录
	 */
	private boolean existRecord;
	/**
	 * 为true表示正在接收数据
	 */
	private boolean receivingData;

	/**
	 * The level is a signed byte, so it holds only -128 to 127 and has no separate unsigned form.
	 */
	public byte getBatteryLevel() {
		return batteryLevel;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	/**
	 * Returns the manufacturerName field, which only setManuaFacturerName writes.
	 */
	public String getManuaFacturerName() {
		return manufacturerName;
	}

	/**
	 * Whatever int was stored by setRssi is returned unchanged. No units or range are applied
	 * here.
	 */
	public int getRssi() {
		return rssi;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isExistRecord() {
		return existRecord;
	}

	public boolean isReceivingData() {
		return receivingData;
	}

	public boolean isSampling() {
		return sampling;
	}

	public void setBatteryLevel(byte batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setExistRecord(boolean existRecord) {
		this.existRecord = existRecord;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public void setManuaFacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	public void setReceivingData(boolean receivingData) {
		this.receivingData = receivingData;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setSampling(boolean sampling) {
		this.sampling = sampling;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}
}
