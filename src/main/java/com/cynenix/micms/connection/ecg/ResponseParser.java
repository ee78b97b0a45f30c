/*
 * Decodes raw frames from the device. It checks frame checksums, classifies command responses into
 * numeric result codes, and unpacks ECG wave packets into bias-removed 12-bit samples.
 */
package com.cynenix.micms.connection.ecg;

import com.cynenix.micms.connection.command.BleCommands;
import com.cynenix.mirhythm.algthm.ArrhythmiaResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResponseParser {
	//心电数据偏置处理
	private static void removeBias(short[] result) {
		// Maps the unsigned 12-bit range 0..4095 onto -2048..2047.
		for (int i = 0; i < result.length; i++) {
			result[i] -= 2048;
		}
	}

	public static short getAbnormalColumnPos(ArrhythmiaResult arrhythmia) {
		short code = arrhythmia.geteArrhymiaCode();
		// Codes below 14, negatives included, pass through unchanged; anything else becomes -1.
		if (code < 14) {
			return code;
		}
		return -1;
	}

	public static byte getCheckSum(byte[] data) {
		int sum = 0;
		// The last byte is excluded because it carries the checksum. With one-byte input the loop
		// never runs and the result is 0.
		for (int i = 0; i < data.length - 1; i++) {
			sum = (sum & 0xFF) + (data[i] & 0xff);
		}
		return (byte) (sum & 0xff);
	}

	public static boolean isChecked(byte[] data) {
		if (null == data || data.length < 1) {
			return false;
		}
		if (getCheckSum(data) == data[data.length - 1]) {
				return true;
		} 
		return false;
	}

	public static int progressCommands(byte[] data, byte[] nums) {
		if (null == data || data.length < 4) {
			return -1;
		}
		// A bad checksum gives -1. Byte 3 equal to 67 gives 207. Otherwise byte 3 equal to 0, or
		// byte 4 not equal to 1, gives 201. Byte 4 equal to 1 picks 202–206 from byte 3 and from
		// whether nums equals the matching ack, and -1 for any other byte 3.
		if (isChecked(data)) {
			if (0 != data[3]) {
				if (67 == data[3]) {
					return 207;
				} else if (data.length < 5) {
					return -1;
				} else if (1 == data[4]) {
					if (64 == data[3]) {
						return 202;
					} else if (65 == data[3]) {
						if (Arrays.equals(nums, BleCommands.ecgStartAck)) {
							return 204;
						} else {
							return 203;
						}
					} else if (66 == data[3]) {
						if (Arrays.equals(nums, BleCommands.ecgStopAck)) {
							return 206;
						} else {
							return 205;
						}
					}
					return -1;
				}
			}
			return 201;
		}
		
		return -1;
	}

	public static List<Short> toECGWaveDatas(byte[] data) {
		List<Short> list = new ArrayList<>();
		if (null == data || data.length < 6) {
			return list;
		}
		short[] rs = new short[4];
		// Packets of 13 bytes or more give eight samples from bytes 0–11; packets of 6 to 12 bytes
		// give four samples from bytes 0–5.
		if (12 < data.length) {
			rs = new short[8];
		}
		// Every three bytes hold two samples. The first takes the whole first byte plus the low
		// nibble of the second; the other takes that high nibble plus the third byte. For example,
		// 0x34 0x12 0xAB yield 0x234 = 564 and 0xAB1 = 2737, which become -1484 and 689 after bias
		// removal.
		rs[0] = (short)((data[0] & 0xFF | ((data[1] & 0x0F) << 8)) & 0xfff);
		rs[1] = (short)(((data[1] & 0xF0) >> 4 | ((data[2] & 0xFF) << 4)) & 0xfff);
		rs[2] = (short)((data[3] & 0xFF | ((data[4] & 0x0F) << 8)) & 0xfff);
		rs[3] = (short)(((data[4] & 0xF0) >> 4 | ((data[5] & 0xFF) << 4)) & 0xfff);
		
		if (12 < data.length) {
			rs[4] = (short)((data[6] & 0xFF | ((data[7] & 0x0F) << 8)) & 0xfff);
			rs[5] = (short)(((data[7] & 0xF0) >> 4 | ((data[8] & 0xFF) << 4)) & 0xfff);
			rs[6] = (short)((data[9] & 0xFF | ((data[10] & 0x0F) << 8)) & 0xfff);
			rs[7] = (short)(((data[10] & 0xF0) >> 4 | ((data[11] & 0xFF) << 4)) & 0xfff);
		}
		removeBias(rs);
		for (short s : rs) {
			list.add(s);
		}
		return list;
	}
}
