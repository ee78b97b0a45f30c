/*
 * Static helpers for ECG data. They convert between big-endian ints and bytes, reduce sample
 * segments to min and max pairs for display, clamp samples to ±5 mV, size refresh batches and make
 * short random ids.
 */
package com.cynenix.micms.util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 字节与心电数据工具，多字节整数为大端序
 */
public class ByteUtils2 {
	private static final char[] SHORT_UUID_CHARS = ("abcdefghijklmnopqrstuvwxyz0123456789"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
	/**
	 * 显示的最大幅值 ±5mV，单位 uV
	 */
	private static final double MAX_UV = 5000;

	/**
	 * 最多 4 个字节组成一个整数，高位在前
	 */
	public static int bytes2Int(byte[] bytes) {
		int value = 0;
		for (int i = 0; i < bytes.length && i < 4; i++) {
			// Each byte shifts the value left by 8: {0x01, 0x02} gives 0x0102, which is 258. Fewer
			// than four bytes give a smaller value, and bytes past the fourth are ignored.
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	public static byte[] int2bytes(int value) {
		// The reverse of bytes2Int for four bytes: 258 gives {0, 0, 1, 2}.
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	public static short[] convList2Arr(List<Short> list) {
		short[] arr = new short[list.size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = list.get(i);
		}
		return arr;
	}

	/**
	 * 一段数据抽取为最大值与最小值两个点，按出现的先后排列
	 */
	public static List<Short> getMaxMinValue(List<Short> segment) {
		int maxIndex = 0;
		int minIndex = 0;
		// The segment must not be empty. Ties keep the first occurrence, and a one-element segment
		// returns that value twice.
		for (int i = 1; i < segment.size(); i++) {
			if (segment.get(i) > segment.get(maxIndex)) {
				maxIndex = i;
			}
			if (segment.get(i) < segment.get(minIndex)) {
				minIndex = i;
			}
		}
		List<Short> result = new ArrayList<Short>(2);
		// Ordering by index keeps the wave's shape: for {3, -5, 8} the min is at index 1 and the
		// max at index 2, giving [-5, 8].
		result.add(segment.get(Math.min(maxIndex, minIndex)));
		result.add(segment.get(Math.max(maxIndex, minIndex)));
		return result;
	}

	/**
	 * 每次刷新到画布的点数，显示窗口每 5 秒一个点
	 */
	public static int getRefreshInterval(float timeWindow) {
		// Example: a window of 12 gives 2, and any window under 10 gives 1.
		return Math.max(1, (int) (timeWindow / 5));
	}

	/**
	 * 按每个采样的微伏数把数据限制在 ±5mV 之内
	 */
	public static short[] convertData(List<Short> data, double uvPerCount) {
		// At 2.6564 uV per count, 5000 / 2.6564 gives a limit of 1882 counts.
		short limit = (short) (MAX_UV / uvPerCount);
		short[] result = new short[data.size()];
		for (int i = 0; i < result.length; i++) {
			short value = data.get(i);
			result[i] = (short) Math.max(-limit, Math.min(limit, value));
		}
		return result;
	}

	/**
	 * 8 位短 UUID
	 */
	public static String generateShortUuid() {
		String uuid = UUID.randomUUID().toString().replace("-", "");
		StringBuilder shortUuid = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			// Each of the 8 groups of 4 hex digits gives a value from 0 to 65535, and taking it
			// modulo 62 picks one character.
			int value = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
			shortUuid.append(SHORT_UUID_CHARS[value % SHORT_UUID_CHARS.length]);
		}
		return shortUuid.toString();
	}
}
