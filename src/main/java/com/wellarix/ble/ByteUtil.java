package com.wellarix.ble;

public class ByteUtil {

	/**
	 * Upper-case hex, two digits a byte, no separators.
	 */
	public static String bytes2HexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Four bytes, most significant first.
	 */
	public static int byteArrayToInt(byte[] data) {
		return (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
	}

	/**
	 * Four bytes, least significant first, the order the device's frames carry.
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/**
	 * The IEEE 754 float stored little-endian at index.
	 */
	public static float byte2float(byte[] data, int index) {
		int bits = (data[index] & 0xFF) | (data[index + 1] & 0xFF) << 8 | (data[index + 2] & 0xFF) << 16
				| (data[index + 3] & 0xFF) << 24;
		return Float.intBitsToFloat(bits);
	}
}
