/*
 * Serializable holder for a battery's charging-state code and charge quantity, both plain ints
 * that stay 0 until set, read and written only through direct getters and setters.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class BatteryBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 充电状态
	 */
	private int chargingState;
	/**
	 * 电量
	 */
	private int quantity;
	

	public int getChargingState() {
		return chargingState;
	}


	public int getQuantity() {
		return quantity;
	}


	public void setChargingState(int chargingState) {
		this.chargingState = chargingState;
	}


	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}


	@Override
	public String toString() {
		// Both fields are printed as raw numbers, with no mapping of the state code to a name.
		return "BatteryBean [chargingState=" + chargingState + ", quantity=" + quantity + "]";
	}
	
	

}
