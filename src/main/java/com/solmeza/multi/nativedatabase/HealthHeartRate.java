package com.solmeza.multi.nativedatabase;

/**
 * One day's heart-rate record, from the band's heart-rate frame (0x09 0x02, see ProtocolUtils).
 * Month runs 1 to 12.
 */
public class HealthHeartRate {
	private final int month;
	private final int day;
	private final int silentHeart;

	public HealthHeartRate(int month, int day, int silentHeart) {
		this.month = month;
		this.day = day;
		this.silentHeart = silentHeart;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** Resting ("silent") heart rate of the day, beats per minute. */
	public int getSilentHeart() {
		return silentHeart;
	}
}
