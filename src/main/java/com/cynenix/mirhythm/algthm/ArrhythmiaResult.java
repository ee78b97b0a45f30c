/*
 * Holds one arrhythmia result, read only through getters. Nothing in the shown Java assigns the
 * fields, so arrhythmiaCode reads -1 and the rest zero unless set elsewhere.
 */
package com.cynenix.mirhythm.algthm;

public class ArrhythmiaResult {
	
	private short arrhythmiaCode=-1;
	private byte arrResult;
	private int width;
	private int arrPos;
	private short lastArrCode;
	public byte getbArrResult() {
		return arrResult;
	}
	
	public short geteArrhymiaCode() {
		return arrhythmiaCode;
	}
	public short geteLastArrCode() {
		return lastArrCode;
	}
	public int getiArrPos() {
		return arrPos;
	}
	public int getiWidth() {
		return width;
	}
}
