package com.wellarix.bean;

/**
 * One moment of the night: the T1 temperature and the sleep state and movement count taken with
 * it.
 */
public class DayRecord {

	private String dateTime;
	private String t1;
	private int sleepState;
	private int moveTimes;

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setT1(String t1) {
		this.t1 = t1;
	}

	public void setSleepState(int sleepState) {
		this.sleepState = sleepState;
	}

	public void setMoveTimes(int moveTimes) {
		this.moveTimes = moveTimes;
	}
}
