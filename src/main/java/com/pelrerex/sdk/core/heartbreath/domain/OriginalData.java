/*
 * Holds one raw measurement payload. The breath and heart rate series are float arrays, while the
 * waveform is an int array. Setters keep the caller's array references without copying.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class OriginalData extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	/**
	 * 呼吸率
	 */
	private float[] breathRate;
	/**
	 * 心率
	 */
	private float[] heartRate;
	/**
	 * 原始波形数据
	 */
	private int[] rawData;
	
	public float[] getBreathRate() {
		return breathRate;
	}
	public float[] getHeartRate() {
		return heartRate;
	}
	public int[] getRawData() {
		return rawData;
	}
	public void setBreathRate(float[] breathRate) {
		this.breathRate = breathRate;
	}
	public void setHeartRate(float[] heartRate) {
		this.heartRate = heartRate;
	}
	public void setRawData(int[] rawData) {
		this.rawData = rawData;
	}
	


}
