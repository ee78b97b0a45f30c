/*
 * Carries six parallel int series for one record: breath rate, heart rate, status, status value,
 * humidity and temperature. Setters store the caller's array reference without copying, and
 * getters hand back that same array, so edits made through either side are visible to the other.
 * checkArray is the one step that changes state on its own: it turns every null series into an
 * empty array.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.util.Arrays;

public class Detail extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	private int[] breathRate;  //呼吸率
	private int[] heartRate;  //心率
	private int[] status;
	private int[] statusValue;
	private int[] eHumidity;
	private int[] eTemp;
	/**
	 * Call this after population and before reading lengths or looping, so that every getter
	 * returns a non-null array; series that are already set are left as they are.
	 */
	public void checkArray(){
		if(breathRate == null){
			breathRate = new int[0];
		}
		if(heartRate == null){
			heartRate = new int[0];
		}
		if(status == null){
			status = new int[0];
		}
		if(statusValue == null){
			statusValue = new int[0];
		}
		if(eHumidity == null){
			eHumidity = new int[0];
		}
		if(eTemp == null){
			eTemp = new int[0];
		}
	}
	
	public int[] getBreathRate() {
		return breathRate;
	}

	public int[] getHeartRate() {
		return heartRate;
	}
	
	public int[] getStatus() {
		return status;
	}

	public int[] getStatusValue() {
		return statusValue;
	}

	public int[] geteHumidity() {
		return eHumidity;
	}

	public int[] geteTemp() {
		return eTemp;
	}

	public void setBreathRate(int[] breathRate) {
		this.breathRate = breathRate;
	}

	public void setHeartRate(int[] heartRate) {
		this.heartRate = heartRate;
	}

	public void setStatus(int[] status) {
		this.status = status;
	}

	public void setStatusValue(int[] statusValue) {
		this.statusValue = statusValue;
	}

	public void seteHumidity(int[] eHumidity) {
		this.eHumidity = eHumidity;
	}

	public void seteTemp(int[] eTemp) {
		this.eTemp = eTemp;
	}
	
	@Override
	public String toString() {
		// Only heartRate, breathRate, eTemp and eHumidity are printed; status and statusValue are
		// left out of the string.
		return "Detail [ heartRate="+Arrays.toString(heartRate) +"breathRate=" + Arrays.toString(breathRate) + "eTemp=" + Arrays.toString(eTemp) +",eHumidity="+ Arrays.toString(eHumidity) +"]";
	}
	
}
