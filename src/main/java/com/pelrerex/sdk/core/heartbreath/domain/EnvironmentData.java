/*
 * Plain bean holding one temperature and one humidity reading as whole numbers.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 环境数据：温度(℃)与湿度(%)
 */
public class EnvironmentData extends BaseBean {
	/**
	 * Kept fixed so serialized beans stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private int temperature;
	private int humidity;

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}
}
