/*
 * Holds one live heart and breath reading and builds it from a binary packet. byte2RealTimeBean
 * reads a fixed sequence of fields from the buffer's current position, while the getters and
 * setters let other code read or fill the fields, and toString prints them all.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.nio.ByteBuffer;

public class RealTimeData extends BaseBean {
	private static final long serialVersionUID = 1L;
	private short heartRate;
	private short breathRate;
	private byte status;
	private int statusValue;
	private int sleepFlag;
	private int wakeFlag;
	
	
	public short getBreathRate() {
		return breathRate;
	}

	public short getHeartRate() {
		return heartRate;
	}
	
	public int getSleepFlag() {
		return sleepFlag;
	}

	public byte getStatus() {
		return status;
	}

	public int getStatusValue() {
		return statusValue;
	}
	
	public int getWakeFlag() {
		return wakeFlag;
	}

	public void setBreathRate(short breathRate) {
		this.breathRate = breathRate;
	}

	public void setHeartRate(short heartRate) {
		this.heartRate = heartRate;
	}

	public void setSleepFlag(int sleepFlag) {
		this.sleepFlag = sleepFlag;
	}
	
	public void setStatus(byte status) {
		this.status = status;
	}

	public void setStatusValue(int statusValue) {
		this.statusValue = statusValue;
	}
	
	public void setWakeFlag(int wakeFlag) {
		this.wakeFlag = wakeFlag;
	}

	@Override
	public String toString() {
		return "RealTimeBean [heartRate=" + heartRate + ", breathRate="
				+ breathRate + ", status=" + status + ", statusValue="
				+ statusValue + ", sleepFlag=" + sleepFlag + ", wakeFlag="
				+ wakeFlag + "]";
	}
	
	/**
	 * Consumes nine bytes in the buffer's byte order: a four-byte int that is discarded, one byte
	 * each for heart and breath rate, one status byte, then a two-byte signed value. sleepFlag and
	 * wakeFlag are not read here and stay 0.
	 */
	public static RealTimeData byte2RealTimeBean(ByteBuffer buffer) {
		RealTimeData bean = new RealTimeData();
		// skip the leading timestamp
		buffer.getInt();
		// Masking with 0xFF reads the byte as unsigned, so 0xC8 gives 200 instead of -56; status
		// on the next lines is not masked and stays signed.
		bean.heartRate = (short) (buffer.get() & 0xFF);
		bean.breathRate = (short) (buffer.get() & 0xFF);
		bean.status = buffer.get();
		// getShort sign-extends, so raw bytes 0xFF 0xFF become -1, not 65535.
		int statusValue=buffer.getShort();
		bean.statusValue=statusValue;
		return bean;
	}

}
