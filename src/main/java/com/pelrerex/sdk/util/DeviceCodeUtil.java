/*
 * Static checks for device codes and IPv4 strings, plus a shared date formatter; null input to a
 * check gives false.
 */
package com.pelrerex.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 设备编码、IP 与时间格式工具
 */
public class DeviceCodeUtil {
	/**
	 * SimpleDateFormat is not thread-safe, so getDate uses it under its own lock; the locale is
	 * fixed when the class loads.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * One to four digits on each side: "12-3" passes, while "12345-1" and "9-" fail.
	 */
	private static final Pattern DEVICE_CODE = Pattern.compile("^\\d{1,4}-\\d{1,4}$");
	private static final Pattern IP = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/**
	 * 设备编码为 "类型-素材"，如 "9-0"
	 */
	public static boolean checkDeviceCode(String deviceCode) {
		return deviceCode != null && DEVICE_CODE.matcher(deviceCode).matches();
	}

	public static boolean checkIP(String ip) {
		return ip != null && IP.matcher(ip).matches();
	}

	/**
	 * 秒级时间戳格式化
	 */
	public static String getDate(int timestamp) {
		synchronized (DATE_FORMAT) {
			// The seconds are multiplied as a long, so 2000000000 becomes 2000000000000 ms without
			// overflow; negative values give dates before 1970.
			return DATE_FORMAT.format(new Date(timestamp * 1000L));
		}
	}
}
