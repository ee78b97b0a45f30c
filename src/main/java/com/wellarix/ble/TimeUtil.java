package com.wellarix.ble;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * @param millis milliseconds since the epoch
	 */
	public static String second2Date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	/**
	 * The current time in milliseconds since the epoch.
	 */
	public static long nowDate2Second() {
		return System.currentTimeMillis();
	}
}
