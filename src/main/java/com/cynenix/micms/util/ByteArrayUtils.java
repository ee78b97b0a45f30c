/*
 * Joins byte arrays end to end into one new array.
 */
package com.cynenix.micms.util;

/**
 * 字节数组工具
 */
public class ByteArrayUtils {

	public static byte[] concatAll(byte[]... arrays) {
		int length = 0;
		for (byte[] array : arrays) {
			// Sums the sizes first so the result is allocated once. No element may be null.
			length += array.length;
		}
		byte[] result = new byte[length];
		int offset = 0;
		for (byte[] array : arrays) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}
}
