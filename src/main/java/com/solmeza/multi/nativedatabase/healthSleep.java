package com.solmeza.multi.nativedatabase;

/**
 * One night's sleep, from the band's sleep frame (0x09 0x03, see ProtocolUtils), dated by the day
 * the sleep ended. Month runs 1 to 12; durations are minutes.
 */
public class healthSleep {
	private final int month;
	private final int day;
	private final int sleepEndedTimeH;
	private final int sleepEndedTimeM;
	private final int totalSleepMinutes;
	private final int deepSleepMinutes;
	private final int lightSleepMinutes;

	public healthSleep(int month, int day, int sleepEndedTimeH, int sleepEndedTimeM,
			int totalSleepMinutes, int deepSleepMinutes, int lightSleepMinutes) {
		this.month = month;
		this.day = day;
		this.sleepEndedTimeH = sleepEndedTimeH;
		this.sleepEndedTimeM = sleepEndedTimeM;
		this.totalSleepMinutes = totalSleepMinutes;
		this.deepSleepMinutes = deepSleepMinutes;
		this.lightSleepMinutes = lightSleepMinutes;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** Hour (0 to 23) the sleep ended. */
	public int getSleepEndedTimeH() {
		return sleepEndedTimeH;
	}

	/** Minute (0 to 59) the sleep ended. */
	public int getSleepEndedTimeM() {
		return sleepEndedTimeM;
	}

	public int getTotalSleepMinutes() {
		return totalSleepMinutes;
	}

	public int getDeepSleepMinutes() {
		return deepSleepMinutes;
	}

	public int getLightSleepMinutes() {
		return lightSleepMinutes;
	}
}
