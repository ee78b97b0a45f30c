/*
 * Carries the raw per-record arrays of one recording. AnalysisBuilder converts feature1, feature2
 * and statusFlag to char arrays and passes them to the sleep-dot algorithm, but does not read the
 * humidity or temperature arrays. Arrays are stored and returned by reference, and toString prints
 * statusFlag only.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.util.Arrays;

public class Detail extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int[] feature1;// 加速度-频率
	
	private int[] feature2;
	
	private int[] statusFlag;

	private int[] eHumidity;// 环境湿度
	
	private int[] eTemp;// 环境温度

	public int[] getFeature1() {
		return feature1;
	}

	public int[] getFeature2() {
		return feature2;
	}

	public int[] getStatusFlag() {
		return statusFlag;
	}

	public int[] geteHumidity() {
		return eHumidity;
	}

	public int[] geteTemp() {
		return eTemp;
	}


	public void setFeature1(int[] feature1) {
		this.feature1 = feature1;
	}

	public void setFeature2(int[] feature2) {
		this.feature2 = feature2;
	}

	public void setStatusFlag(int[] statusFlag) {
		this.statusFlag = statusFlag;
	}

	public void seteHumidity(int[] eHumidity) {
		this.eHumidity = eHumidity;
	}

	public void seteTemp(int[] eTemp) {
		this.eTemp = eTemp;
	}

	@Override
	public String toString() {
		return "Detail [ statusFlag=" + Arrays.toString(statusFlag) + "]";
	}

}
