package com.wellarix.bean;

/**
 * The start frame of a history transfer: when the first value was taken, the interval between
 * values (seconds), how many values follow and in how many packets.
 */
public class StartFrameInfo {

	private long startTime;
	private int adoptInterval;
	private int dataNumber;
	private int pkgNumber;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getAdoptInterval() {
		return adoptInterval;
	}

	public void setAdoptInterval(int adoptInterval) {
		this.adoptInterval = adoptInterval;
	}

	public int getDataNumber() {
		return dataNumber;
	}

	public void setDataNumber(int dataNumber) {
		this.dataNumber = dataNumber;
	}

	public int getPkgNumber() {
		return pkgNumber;
	}

	public void setPkgNumber(int pkgNumber) {
		this.pkgNumber = pkgNumber;
	}
}
