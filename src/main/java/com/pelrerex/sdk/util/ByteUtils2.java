/*
 * Converts between Java integer types and big-endian byte arrays, most significant byte first, and
 * narrows int arrays element by element to byte, short or char arrays by keeping the low bits.
 */
package com.pelrerex.sdk.util;

public class ByteUtils2 {
	
	/**
	 * Example: 0x1234 gives {0x12, 0x34}.
	 */
	public static byte[] short2byte(short res) {
		byte[] targets = new byte[2];
		int value = res & 0xffff;
		targets[0] = (byte) (value >> Byte.SIZE & 0xff);
		targets[1] = (byte) (value >> 0 & 0xff);
		return targets;
		}
	public static byte[] int2byte(int res) {
		// Widening to an unsigned long keeps the bit pattern, so -1 gives {0xFF, 0xFF, 0xFF,
		// 0xFF}.
		long temp = res & 0xffffffffL;
		byte[] targets = new byte[4];
		targets[0] = (byte) (temp >> 24 & 0xff);
		targets[1] = (byte) (temp >> Short.SIZE & 0xff);
		targets[2] = (byte) (temp >> Byte.SIZE & 0xff);
		targets[3] = (byte) (temp >> 0 & 0xff);
		return targets;
		}
	public static byte[] long2byte(long temp) {
		byte[] targets = new byte[8];
		targets[0] = (byte) (temp >> 56 & 0xff);
		targets[1] = (byte) (temp >> 48 & 0xff);
		targets[2] = (byte) (temp >> 40 & 0xff);
		targets[3] = (byte) (temp >> 32 & 0xff);
		targets[4] = (byte) (temp >> 24 & 0xff);
		targets[5] = (byte) (temp >> 16 & 0xff);
		targets[6] = (byte) (temp >> 8 & 0xff);
		targets[7] = (byte) (temp >> 0 & 0xff);
		return targets;
		}
	public static short byte2short(byte[] res, int offset) {
		// Reads res[offset] and res[offset+1]; the masks stop sign extension, so {0xFF, 0x01}
		// gives 0xFF01, which is -255 as a short.
		return (short) (((res[offset] & 0xff) << Byte.SIZE) | (res[offset + 1] & 0xff) << 0);
		}
	public static int byte2Int(byte[] b, int offset) {
		int value = 0;
		// The shifts are 24, 16, 8 and 0, so {0x00, 0x00, 0x01, 0x00} gives 256; four bytes must
		// exist from offset.
		value= ((b[offset] & 0xff) << Integer.SIZE - Byte.SIZE)
				| ((b[offset + 1] & 0xff) << Short.SIZE)
				| ((b[offset + 2] & 0xff) << Byte.SIZE) | (b[offset + 3] & 0xff);
		return value;
		}
	public static long byte2long(byte[] b, int offset) {
		long value = ((b[offset] & 0xffL) << 56) | ((b[offset + 1] & 0xffL) << 48)
				| ((b[offset + 2] & 0xffL) << 40) | ((b[offset + 3] & 0xffL) << 32)
				| ((b[offset + 4] & 0xffL) << 24) | ((b[offset + 5] & 0xffL) << 16)
				| ((b[offset + 6] & 0xffL) << 8) | (b[offset + 7] & 0xffL);
		return value;
	}
	
	public static byte[] int2ByteArray(int[] intArray){
		byte[] bytes = new byte[intArray.length];
		for (int i = 0; i < bytes.length; i++) {
			// Keeps only the low 8 bits, so 300 becomes 44 and 255 becomes -1.
			bytes[i] = (byte) (intArray[i] & 0xff);
		} 
		return bytes;
	}
	
	public static short[] int2ShortArray(int[] intArray){
		short[] sArray = new short[intArray.length];
		for (int i = 0; i < sArray.length; i++) {
			sArray[i] = (short) (intArray[i]);
		} 
		return sArray;
	}
	
	public static char[] int2CharArray(int[] intArray){
		char[] cArray = new char[intArray.length];
		for (int i = 0; i < cArray.length; i++) {
			cArray[i] = (char) (intArray[i]);
		} 
		return cArray;
	}
}
