/*
 * Reads the default zone at the time of the call, so UTC+8 gives 28800 and summer time changes
 * take effect.
 */
package com.pelrerex.sdk.util;

import java.util.TimeZone;

/**
 * 时区工具
 */
public class TimeZoneUtils {

	/**
	 * 当前时区相对 UTC 的秒数，含夏令时
	 */
	public static int getTimeZoneSecond() {
		TimeZone zone = TimeZone.getDefault();
		return zone.getOffset(System.currentTimeMillis()) / 1000;
	}
}
