/*
 * Holds fixed command and response byte frames for the device link, and builds two frames at run
 * time from a header, a payload and a trailing checksum byte. recordOnCommand packs a Calendar's
 * date and time into one int. userSignCommand pads a generated short id to ten bytes. Both then
 * append the low 8 bits of the sum of every preceding byte, the value ResponseParser.getCheckSum
 * checks for. The public non-final arrays are shared objects, so a caller that writes into one
 * changes it for every other user.
 */
package com.cynenix.micms.connection.command;

import com.cynenix.micms.util.ByteArrayUtils;
import com.cynenix.micms.util.ByteUtils2;

import java.util.Calendar;

public class BleCommands {
	public static byte[] recordStartCommand = {-12, 16, 1, 0, 0, 0, 1, 6};
	public static byte[] recordStopCommand = {-12, 16, 1, 0, 0, 0, 0, 5};
	
	public static byte[] ackCommand = {-12, 17};
	
	public static byte[] rebootCommand = {-12, 18, 0, 0, 0, 0, 6};
	
	public static byte[] stepCountOnCommand = {-12, 19, 1, 0, 0, 0, 0, 8};
	public static byte[] stepCountStartCommand = {-12, 19, 1, 0, 0, 0, 1, 9};
	public static byte[] stepCountStopCommand = {-12, 19, 1, 0, 0, 0, 2, 10};
	
	public static byte[] queryCommand = {-12, 32};
	
	public static byte[] sportDataCommand = {-12, 20, 0, 0, 0, 0, 8};
	public static byte[] heartRateCommand = {-12, 21, 0, 0, 0, 0, 9};
	public static byte[] sleepCommand = {-12, 22, 0, 0, 0, 0, 10};
	
	public static byte[] calibrateStartCommand = {-12, 48, 1, 0, 0, 0, 1, 38};
	public static byte[] calibrateStopCommand = {-12, 48, 1, 0, 0, 0, 0, 37};
	
	public static byte[] syncCommand = {-12, 49, 4, 0, 0, 0};
	
	public static byte[] watchStatusCommand = {-1, 67, 0, 66};
	
	public static byte[] userSignHeader = {-1, 64, 10};
	public static byte[] ecgStartAck = {-1, 65, 7, 0, 0, 0, 0, 0, 0, 0, 71};
	public static byte[] recordHeader = {-1, 65, 7, 1, 3, 3};
	public static byte[] ecgStopAck = {-1, 66, 1, 0, 66};
	public static byte[] ecgStopOkAck = {-1, 66, 1, 1, 67};
	
	public static final byte[] responseHeader = {-1, 80};

	/**
	 * Each alias holds the same array object as its source, so element writes through either name
	 * are seen by both. Reassigning the non-final source field later leaves the alias on the
	 * original array.
	 */
	public static final byte[] QUERY_STATE_COMMAND = watchStatusCommand;
	public static final byte[] DATA_ON_COMMAND = ecgStopOkAck;
	public static final byte[] DATA_OFF_COMMAND = ecgStopAck;
	public static final byte[] RECORD_OFF_COMMAND = ecgStartAck;

	// Serial frames: header FF, type, 4-byte big-endian payload length, payload, checksum.
	public static final byte[] ACK_RESPONSE = {-1, 81, 0, 0, 0, 1, 0, 81};
	public static final byte[] LENGTH_RESPONSE = {-1, 82, 0, 0, 0, 4};
	public static final byte[] DATA_RESPONSE = {-1, 83};
	public static final byte[] HANDSHAKE_COMMAND = {-1, 96, 0, 0, 0, 0, 95};
	public static final byte[] READ_REQUEST_COMMAND = {-1, 97, 0, 0, 0, 0, 96};
	public static final byte[] NEXT_DATA_COMMAND = {-1, 98, 0, 0, 0, 0, 97};
	public static final byte[] READ_FINISH_COMMAND = {-1, 99, 0, 0, 0, 0, 98};
	public static final byte[] RESEND_COMMAND = {-1, 100, 0, 0, 0, 0, 99};
	public static final byte[] FT_RUN = {-1, 101, 0, 0, 0, 0, 100};
	/**
	 * These are the same array objects as the commands above, not copies.
	 */
	public static final byte[] REMOTE_CONNECTION = HANDSHAKE_COMMAND;
	public static final byte[] BUILD_CONNECTION = READ_REQUEST_COMMAND;
	public static final byte[] FT_GET_DATA = NEXT_DATA_COMMAND;
	public static final byte[] FT_END = READ_FINISH_COMMAND;
	public static final byte[] FT_RESEND = RESEND_COMMAND;
	public static final byte[] UPGRADE_FRAME_HEADER = {-1, 112};
	public static final byte[] UPGRADE_END = {-1, 113, 0, 0, 0, 0, 112};
	
	public static byte[] recordOnCommand(Calendar time) {
		// MONTH is 0-based and HOUR_OF_DAY 0–23.
		int year = time.get(Calendar.YEAR);
		int month = time.get(Calendar.MONTH);
		int day = time.get(Calendar.DAY_OF_MONTH);
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		int second = time.get(Calendar.SECOND);
		// date and time packed into bit fields of one int
		int value = 0;
		// Year fills bits 26–31 (the low 6 bits of year - 2000), month 1–12 bits 22–25, day 17–21,
		// hour 12–16, minute 6–11 and second 0–5. For example, month index 2 becomes 3 << 22.
		value |= (byte)(year - 2000) << 26;
		value |= (byte)(((month + 1) & 0xFF)) << 22;
		value |= (byte)(day & 0xFF) << 17;
		value |= (byte)(hour & 0xFF) << 12;
		value |= (byte)(minute & 0xFF) << 6;
		value |= second;
		byte[] v = ByteUtils2.int2bytes(value);
		// The sum uses signed bytes and may go negative, but only its low 8 bits are kept, which
		// equals the unsigned sum modulo 256. recordHeader alone contributes -1+65+7+1+3+3 = 78,
		// and a total of -3 would give the byte 0xFD.
		int sum = 0;
		for (int i = 0; i < recordHeader.length; i++) {
			sum += recordHeader[i];
		}
		for (int i = 0; i < v.length; i++) {
			sum += v[i];
		}
		byte[] s = {(byte) (sum & 0xff)};
		return ByteArrayUtils.concatAll(recordHeader, v, s);
	}
	
	public static byte[] userSignCommand() {
		// The id bytes come from the platform default charset and are copied into a zero-filled
		// 10-byte buffer. A shorter id leaves trailing zeros, and an id longer than 10 bytes makes
		// arraycopy throw IndexOutOfBoundsException.
		byte[] uuidBytes = new byte[10];
		byte[] shortUuidByte = ByteUtils2.generateShortUuid().getBytes();
		System.arraycopy(shortUuidByte, 0, uuidBytes, 0, shortUuidByte.length);
		// Same checksum rule as recordOnCommand: the header alone adds -1+64+10 = 73, and the zero
		// padding adds nothing.
		int sum = 0;
		for (int i = 0; i < userSignHeader.length; i++) {
			sum += userSignHeader[i];
		}
		for (int i = 0; i < uuidBytes.length; i++) {
			sum += uuidBytes[i];
		}
		byte[] s = {(byte) (sum & 0xff)};
		return ByteArrayUtils.concatAll(userSignHeader, uuidBytes, s);
	}
}
