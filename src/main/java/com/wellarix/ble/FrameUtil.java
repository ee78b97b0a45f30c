package com.wellarix.ble;

/**
 * The thermometer's frames.
 * <p>
 * A command or reply is {cmd, n + 1, n payload bytes, crc}, where crc is the CRC-8 (polynomial
 * 0x07) of everything before it. Multi-byte values in the payload are little-endian.
 * <p>
 * A history packet arrives in 20-byte pieces {0xFF, piece number, 18 bytes}; joined, the pieces
 * hold 2-byte values, the end mark 5A A5 and the CRC-16 (CCITT, initial 0xFFFF, little-endian) of
 * the values.
 */
public class FrameUtil {

	public static byte[] compriseReadCmd(byte cmd) {
		return compriseWriteCmd(cmd, new byte[0]);
	}

	public static byte[] compriseWriteCmd(byte cmd, byte[] data) {
		byte[] frame = new byte[data.length + 3];
		frame[0] = cmd;
		frame[1] = (byte) (data.length + 1);
		System.arraycopy(data, 0, frame, 2, data.length);
		frame[frame.length - 1] = crc8(frame, frame.length - 1);
		return frame;
	}

	/**
	 * Whether the frame is complete and its CRC-8 matches.
	 */
	public static boolean validData(byte[] data) {
		if (data.length < 3) {
			return false;
		}
		int end = (data[1] & 0xFF) + 1;
		if (end >= data.length) {
			return false;
		}
		return crc8(data, end) == data[end];
	}

	/**
	 * The payload of a frame, most significant byte first.
	 */
	public static byte[] reverseData(byte[] data) {
		int len = (data[1] & 0xFF) - 1;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = data[2 + len - 1 - i];
		}
		return result;
	}

	/**
	 * Whether a joined history packet ends with its mark and a matching CRC-16.
	 */
	public static boolean checkCrc(byte[] buffer) {
		if (buffer == null) {
			return false;
		}
		for (int i = 0; i + 3 < buffer.length; i += 2) {
			if (buffer[i] == 0x5A && buffer[i + 1] == (byte) 0xA5) {
				int crc = (buffer[i + 2] & 0xFF) | (buffer[i + 3] & 0xFF) << 8;
				return crc == crc16(buffer, i);
			}
		}
		return false;
	}

	private static byte crc8(byte[] data, int len) {
		int crc = 0;
		for (int i = 0; i < len; i++) {
			crc ^= data[i] & 0xFF;
			for (int j = 0; j < 8; j++) {
				crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
			}
		}
		return (byte) crc;
	}

	private static int crc16(byte[] data, int len) {
		int crc = 0xFFFF;
		for (int i = 0; i < len; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int j = 0; j < 8; j++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}
}
