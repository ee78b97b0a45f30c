package com.solmeza.multi.nativedatabase;

/**
 * One day's sport totals, from the band's sport frame (0x09 0x01, see ProtocolUtils). Month runs
 * 1 to 12.
 */
public class HealthSport {
	private final int month;
	private final int day;
	private final int totalStepCount;
	private final int totalCalory;
	private final int totalDistance;

	public HealthSport(int month, int day, int totalStepCount, int totalCalory, int totalDistance) {
		this.month = month;
		this.day = day;
		this.totalStepCount = totalStepCount;
		this.totalCalory = totalCalory;
		this.totalDistance = totalDistance;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** Steps of the day. */
	public int getTotalStepCount() {
		return totalStepCount;
	}

	/** Calories of the day, kcal. */
	public int getTotalCalory() {
		return totalCalory;
	}

	/** Distance of the day, metres. */
	public int getTotalDistance() {
		return totalDistance;
	}
}
