package com.cynenix.micms.util;

import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeFormatter {

	/**
	 * 秒数转为 HH:mm:ss，如 3725 为 01:02:05
	 */
	public static String secToTime(int seconds) {
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
	}
}
