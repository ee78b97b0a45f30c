/*
 * Reassembles T1 and sleep history streamed from the device and turns it into timestamped records
 * for export. doWithRcvData is the entry point for every received packet. A start frame (first
 * byte 0x30 or 0x33) fills a ParseState with the start time, sampling interval and value count,
 * and selects the stream that later packets belong to. Any other packet is copied into that
 * stream's 450-byte buffer, and buffers that pass the CRC check are kept in ParseState.frames.
 * parseT1 and parseSleep then decode them into items, and write2File exports both lists and clears
 * all static state, so one transfer is handled at a time.
 */
package com.wellarix.ble;

import com.wellarix.bean.DayRecord;
import com.wellarix.bean.StartFrameInfo;
import com.wellarix.excel.ExcelExporter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DataParser {
	/**
	 * Read codes; each START_ code below is the matching read code plus 0x20.
	 */
	public static final byte READ_T1_CMD = 0x10;
	public static final byte READ_T2_CMD = 0x11;
	public static final byte READ_STEP_CMD = 0x12;
	public static final byte READ_SLEEP_CMD = 0x13;

	public static final byte ZERO_CODE = 0x00;

	/**
	 * 0xC0 covers the top two bits of a byte; decodeSleepValues needs both bits set to mark a
	 * sleep sample.
	 */
	public static final byte FLAG_BIT6_MASK = (byte) 0xC0;

	public static final byte START_READ_T1_CMD = 0x30;
	public static final byte START_READ_T2_CMD = 0x31;
	public static final byte START_READ_STEP_CMD = 0x32;
	public static final byte START_READ_SLEEP_CMD = 0x33;

	/**
	 * Decoded output, filled by the decode methods and buildDayRecords and emptied by clearVar.
	 */
	private static List<DayRecord> dayRecords = new ArrayList<DayRecord>();
	private static List<T1Item> t1Items = new ArrayList<T1Item>();
	private static List<SleepItem> sleepItems = new ArrayList<SleepItem>();

	private enum DataType {
		TypeT1, TypeSleep, TypeNull
	}

	public static ParseState t1State = new ParseState();
	public static ParseState sleepState = new ParseState();

	/**
	 * Chooses which parser handles packets that are not start frames; it is changed only when a
	 * start frame announces a nonzero count.
	 */
	private static DataType currentType = DataType.TypeT1;
	/**
	 * Sequence number of the current packet within a 25-packet group, shared by both streams; it
	 * is incremented on each data packet and set back to 0 by resetFrameCount.
	 */
	private static int partPkgNumber = 0;

	// Number of packets needed for the given number of values, at least one
	private static int getPkgNumber(int iSumNumber) {
		// For example 0 and 223 values give 1 packet, 224 and 446 give 2, and 447 gives 3.
		int nTemp = iSumNumber / 223;
		if (nTemp == 0) {
			return 1;
		} else if (iSumNumber % 223 != 0) {
			return nTemp + 1;
		}
		return nTemp;
	}

	public static class ParseState {
		public StartFrameInfo dataInfo = new StartFrameInfo();

		byte frameBuffer[];
		/**
		 * Counts values received while packets arrive, then serves as the insertion index while
		 * decoding; it is 0 after a successful end.
		 */
		int frameIndex = 0;
		long startTimeMillis = 0;
		/**
		 * One 450-byte buffer per group, stored at index getPkgNumber(frameIndex) - 1.
		 */
		ArrayList<byte[]> frames = new ArrayList<byte[]>();
	}

	public static class T1Item {
		public String dateTime;
		public String t1Value;
	}

	public static class SleepItem {
		public String time;
		public int sleepState;
		public int moveTimes;
	}

	private static StartFrameInfo parseStartFrame(byte[] data) {
		System.out.println("parseStartFrame, data=" + ByteUtil.bytes2HexString(data));
		StartFrameInfo dataInfo = new StartFrameInfo();
		// data[1] must be 11, the length of the fields read below, or null is returned. Each
		// multi-byte field has its bytes reversed before conversion: bytes 2 to 5 are the start
		// seconds, 6 to 7 the interval, and 8 to 11 the value count.
		if (data[1] == 11) {
			byte tempTime[] = new byte[4];
			tempTime[0] = data[5];
			tempTime[1] = data[4];
			tempTime[2] = data[3];
			tempTime[3] = data[2];
			int startTime = ByteUtil.byteArrayToInt(tempTime);
			// Seconds are widened to milliseconds with a long multiply.
			dataInfo.setStartTime(startTime * 1000L);

			byte tempInterval[] = new byte[2];
			tempInterval[0] = data[7];
			tempInterval[1] = data[6];
			dataInfo.setAdoptInterval(Integer.parseInt(ByteUtil.bytes2HexString(tempInterval), 16));

			byte tempSum[] = new byte[4];
			tempSum[0] = data[11];
			tempSum[1] = data[10];
			tempSum[2] = data[9];
			tempSum[3] = data[8];
			int sumNum = ByteUtil.byteArrayToInt(tempSum);
			dataInfo.setDataNumber(sumNum);

			if (sumNum != 0) {
				int pkgNum = getPkgNumber(sumNum);
				dataInfo.setPkgNumber(pkgNum);
			}

			System.out.println("startTime = " + TimeUtil.second2Date(dataInfo.getStartTime()) + "interval = "
					+ dataInfo.getAdoptInterval() + "sumNum = " + dataInfo.getDataNumber() + "pkgNum = "
					+ dataInfo.getPkgNumber());
		} else {
			dataInfo = null;
		}
		return dataInfo;
	}

	/**
	 * Returns a status for the caller. part_t1_frame means more packets are expected,
	 * process_t1_frame that a full group passed CRC, end_t1_frame that the last group arrived, and
	 * error_ values that a packet was rejected and the count rolled back.
	 */
	private static String parseT1Frame(byte[] data, ParseState state) {
		String result = "part_t1_frame";
		String str = ByteUtil.bytes2HexString(data);
		// Incremented before the check, so a group's first packet must carry 1 in byte 1, the next
		// 2, and so on, with 0xFF in byte 0.
		partPkgNumber++;
		if (data.length > 1 && partPkgNumber == data[1] && data[0] == (byte) 0xFF) {
			if (str.contains("5AA5")) {
				// The marker's position in the hex string, at four characters per two-byte value,
				// less one slot for the two header bytes, is the number of values in this packet;
				// a marker at character 20 adds 4.
				state.frameIndex += (str.indexOf("5AA5") / 4 - 1);

				if (state.frameIndex < state.dataInfo.getDataNumber()) {
					// Only packet 25 fills the whole buffer (25 × 18 = 450 bytes), so a marker
					// there closes a full group.
					if (partPkgNumber == 25) {
						appendFrameData(state, data);

						boolean err = FrameUtil.checkCrc(state.frameBuffer);
						if (err) {
							result = "process_t1_frame";
							// The slot comes from the running total: at 223 values the group goes
							// to slot 0, at 446 to slot 1.
							state.frames.add(getPkgNumber(state.frameIndex) - 1, state.frameBuffer);
							t1State.frameBuffer = new byte[450];
							System.out.println("--- T1 part over ---");
						} else {
							result = "error_part_t1";
							// Undo the 9 values counted for each earlier packet of this group and
							// the partial count just added, so the total returns to the group's
							// start.
							state.frameIndex -= (partPkgNumber - 1) * 9;
							state.frameIndex -= (str.indexOf("5AA5") / 4 - 1);
							System.out.println("--- T1  part crc error --- ");
						}
						resetFrameCount(state);
					} else {
						// A marker before packet 25 in what should be the last group means values
						// are missing from the transfer, so everything is discarded; in an earlier
						// group only this group is rolled back.
						if (getPkgNumber(state.frameIndex) == state.dataInfo.getPkgNumber()) {
							result = "error_t1_frame";
							resetState(state);
							System.out.println("--- T1 data lost ---");
						} else {
							result = "error_part_t1";
							state.frameIndex -= (partPkgNumber - 1) * 9;
							state.frameIndex -= (str.indexOf("5AA5") / 4 - 1);
							resetFrameCount(state);
							System.out.println("--- T1 part lost --- ");
						}
					}
				} else if (state.frameIndex == state.dataInfo.getDataNumber()) {
					// The running total equals the announced count, so this is the final group.
					appendFrameData(state, data);

					boolean err = FrameUtil.checkCrc(state.frameBuffer);
					if (err) {
						result = "end_t1_frame";
						state.frames.add(getPkgNumber(state.frameIndex) - 1, state.frameBuffer);
						// Reset so decoding starts inserting items at index 0.
						state.frameIndex = 0;
						System.out.println("--- T1 end ---");
					} else {
						result = "error_part_t1";
						state.frameIndex -= (partPkgNumber - 1) * 9;
						state.frameIndex -= (str.indexOf("5AA5") / 4 - 1);
						System.out.println("--- T1 last part crc error --- ");
					}
					resetFrameCount(state);

				} else {
					// More values than announced: the whole transfer is discarded.
					result = "error_t1_frame";
					resetState(state);
					System.out.println("--- T1 data more ---");
				}
			} else {
				// No marker, so this is a full packet of 9 two-byte values.
				appendFrameData(state, data);
				state.frameIndex += 9;
			}
		} else {
			result = "error_part_t1";
			// Wrong sequence or header: the values of the earlier packets in this group are
			// removed; a mismatch at packet 5 subtracts 36.
			state.frameIndex -= (partPkgNumber - 1) * 9;
			resetFrameCount(state);
			System.out.println("--- T1 sn error --- ");
		}

		System.out.println("--- T1 mPartPkgFrameSn = " + partPkgNumber + " - sum = " + state.frameIndex + " ---");
		return result;
	}

	/**
	 * Pairs T1 and sleep items by position into DayRecords and stops at the shorter list, so 10 T1
	 * items and 8 sleep items give 8 records.
	 */
	private static void buildDayRecords() {
		int size = t1Items.size();
		int sleepSize = sleepItems.size();
		if (size > sleepSize) {
			size = sleepSize;
		}
		for (int i = 0; i < size; i++) {
			DayRecord record = new DayRecord();
			record.setDateTime(t1Items.get(i).dateTime);
			record.setT1(t1Items.get(i).t1Value);
			record.setSleepState(sleepItems.get(i).sleepState);
			record.setMoveTimes(sleepItems.get(i).moveTimes);
			dayRecords.add(i, record);
		}
	}

	private static void resetFrameCount(ParseState state) {
		partPkgNumber = 0;
	}

	/**
	 * Drops every stored group and the running total for a stream.
	 */
	private static void resetState(ParseState state) {
		state.frameIndex = 0;
		state.frames.clear();
		resetFrameCount(state);
	}

	// Copies the payload (after the two header bytes) into the packet buffer, 18 bytes per frame
	private static void appendFrameData(ParseState state, byte[] data) {
		// Nothing is copied until a start frame has allocated the buffer.
		if (state.frameBuffer == null || partPkgNumber < 1) {
			return;
		}
		// Packet n fills bytes from (n-1)*18 onward; packet 25 starts at 432 and ends at 449, the
		// buffer's last byte.
		int offset = (partPkgNumber - 1) * 18;
		int j = 0;
		for (int i = 2; i < data.length && offset + j < state.frameBuffer.length; i++) {
			state.frameBuffer[offset + j] = data[i];
			j++;
		}
	}

	/**
	 * Same group, CRC and rollback logic as parseT1Frame, applied to the sleep stream with _sleep
	 * status strings.
	 */
	private static String parseSleepFrame(byte[] data, ParseState state) {
		String result = "part_sleep_frame";
		String str = ByteUtil.bytes2HexString(data);
		partPkgNumber++;
		if (data.length > 1 && partPkgNumber == data[1] && data[0] == (byte) 0xFF) {
			if (str.contains("5AA5")) {
				state.frameIndex += (str.indexOf("5AA5") / 4 - 1);

				if (state.frameIndex < state.dataInfo.getDataNumber()) {
					if (partPkgNumber == 25) {
						appendFrameData(state, data);

						boolean err = FrameUtil.checkCrc(state.frameBuffer);
						if (err) {
							result = "process_sleep_frame";
							state.frames.add(getPkgNumber(state.frameIndex) - 1, state.frameBuffer);
							sleepState.frameBuffer = new byte[450];
							System.out.println("--- Sleep part over ---");
						} else {
							result = "error_part_sleep";
							state.frameIndex -= (partPkgNumber - 1) * 9;
							state.frameIndex -= (str.indexOf("5AA5") / 4 - 1);
							System.out.println("--- Sleep part crc error --- ");
						}
						resetFrameCount(state);
					} else {
						if (getPkgNumber(state.frameIndex) == state.dataInfo.getPkgNumber()) {
							result = "error_sleep_frame";
							resetState(state);
							System.out.println("--- Sleep data lost ---");
						} else {
							result = "error_part_sleep";
							state.frameIndex -= (partPkgNumber - 1) * 9;
							state.frameIndex -= (str.indexOf("5AA5") / 4 - 1);
							resetFrameCount(state);
							System.out.println("--- Sleep part lost --- ");
						}
					}
				} else if (state.frameIndex == state.dataInfo.getDataNumber()) {
					appendFrameData(state, data);

					boolean err = FrameUtil.checkCrc(state.frameBuffer);
					if (err) {
						result = "end_sleep_frame";
						state.frames.add(getPkgNumber(state.frameIndex) - 1, state.frameBuffer);
						state.frameIndex = 0;

						System.out.println("--- Sleep end ---");
					} else {
						result = "error_part_sleep";
						state.frameIndex -= (partPkgNumber - 1) * 9;
						state.frameIndex -= (str.indexOf("5AA5") / 4 - 1);
						System.out.println("--- Sleep last part crc error --- ");
					}
					resetFrameCount(state);

				} else {
					result = "error_sleep_frame";
					resetState(state);
					System.out.println("--- Sleep data more ---");
				}
			} else {
				appendFrameData(state, data);
				state.frameIndex += 9;
			}
		} else {
			result = "error_part_sleep";
			state.frameIndex -= (partPkgNumber - 1) * 9;
			resetFrameCount(state);
			System.out.println("--- Sleep sn error --- ");
		}

		System.out.println("--- Sleep mPartPkgFrameSn = " + partPkgNumber + " - sum = " + state.frameIndex + " ---");
		return result;
	}

	/**
	 * Walks every stored group two bytes at a time, swapping each pair to high byte first, and
	 * stops a group at the A5 5A pair. Values are hundredths, so bytes 6C 0E give 0x0E6C = 3692,
	 * shown as 36.92. The time advances one interval before each item, so the first item is
	 * stamped start plus interval.
	 */
	private static void decodeT1Values(ParseState state, List<T1Item> items) {
		// Nothing is decoded when no start frame announced values.
		if (state == null || state.dataInfo.getDataNumber() == 0)
			return;

		byte temp[] = new byte[2];
		int interval = state.dataInfo.getAdoptInterval();
		DecimalFormat df = null;
		df = new DecimalFormat("######0.00");

		for (int i = 0; i < state.frames.size(); i++) {
			for (int j = 0; j < state.frames.get(i).length; j += 2) {
				temp[0] = state.frames.get(i)[j + 1];
				temp[1] = state.frames.get(i)[j];
				if (temp[0] == (byte) 0xA5 && temp[1] == 0x5A) {
					break;
				}
				int value = Integer.parseInt(ByteUtil.bytes2HexString(temp), 16);
				T1Item item = new T1Item();
				item.t1Value = df.format(value / (double) 100);
				state.startTimeMillis += interval * 1000;
				item.dateTime = TimeUtil.second2Date(state.startTimeMillis);

				// Inserts at the running index, which starts at 0 after a completed transfer.
				items.add(state.frameIndex, item);
				state.frameIndex++;
			}
		}
	}

	/**
	 * Walks the groups like decodeT1Values, but each two-byte sample gives a sleep flag and a move
	 * count. For bytes 05 C0 the high byte C0 has both top bits set, giving sleepState 1, and
	 * masking leaves 00, so the count is built from 00 05, high byte first.
	 */
	private static void decodeSleepValues(ParseState state, List<SleepItem> items) {
		if (state == null || state.dataInfo.getDataNumber() == 0)
			return;

		byte temp[] = new byte[2];
		int interval = state.dataInfo.getAdoptInterval();

		for (int i = 0; i < state.frames.size(); i++) {
			for (int j = 0; j < state.frames.get(i).length; j += 2) {
				temp[0] = state.frames.get(i)[j + 1];
				temp[1] = state.frames.get(i)[j];
				if (temp[0] == (byte) 0xA5 && temp[1] == 0x5A) {
					break;
				}
				SleepItem item = new SleepItem();
				// The top two bits flag the sleep state, the remaining bits hold the move count
				if ((temp[0] & FLAG_BIT6_MASK) == FLAG_BIT6_MASK) {
					item.sleepState = 1;
				} else {
					item.sleepState = 0;
				}
				// Clears the flag bits so only the low six bits of the high byte join the count.
				temp[0] &= 0x3F;
				temp[0] &= 0x3F;
				byte tempTimes[] = new byte[4];
				tempTimes[0] = 0;
				tempTimes[1] = 0;
				tempTimes[2] = temp[0];
				tempTimes[3] = temp[1];
				item.moveTimes = ByteUtil.byteArrayToInt(tempTimes);
				state.startTimeMillis += interval * 1000;
				item.time = TimeUtil.second2Date(state.startTimeMillis);

				items.add(state.frameIndex, item);
				state.frameIndex++;
			}
		}
	}

	/**
	 * Call after end_t1_frame, so that frameIndex is 0 and all groups are stored.
	 */
	public static void parseT1() {
		decodeT1Values(t1State, t1Items);
	}

	public static void parseSleep(){
		// Times the sleep decode and prints the elapsed milliseconds.
		long start = System.currentTimeMillis();
		decodeSleepValues(sleepState, sleepItems);
		long end = System.currentTimeMillis();
		System.out.println("解析Sleep时间：" + (end - start));
	}

	/**
	 * Resets both streams and all output lists so a new transfer starts from nothing; the dataInfo
	 * fields are zeroed in place rather than replaced.
	 */
	public static void clearVar() {
		t1State.frameIndex = 0;
		t1State.startTimeMillis = 0;
		t1State.frames.clear();
		t1State.frameBuffer = null;
		t1State.dataInfo.setAdoptInterval(0);
		t1State.dataInfo.setDataNumber(0);
		t1State.dataInfo.setPkgNumber(0);
		t1State.dataInfo.setStartTime(0);
		
		sleepState.frameIndex = 0;
		sleepState.startTimeMillis = 0;
		sleepState.frames.clear();
		sleepState.frameBuffer = null;
		sleepState.dataInfo.setAdoptInterval(0);
		sleepState.dataInfo.setDataNumber(0);
		sleepState.dataInfo.setPkgNumber(0);
		sleepState.dataInfo.setStartTime(0);
		
		t1Items.clear();
		sleepItems.clear();
		dayRecords.clear();
	}

	/**
	 * Returns null for an empty packet, and otherwise a status string saying how the packet was
	 * handled.
	 */
	public static String doWithRcvData(byte[] data) {
		if (data.length == 0)
			return null;
		String recvDataType = null;

		if (data[0] == START_READ_T1_CMD) {
			if (FrameUtil.validData(data)) {
				StartFrameInfo info = parseStartFrame(data);
				if (info == null) {
					recvDataType = "error_t1_frame";
				} else {
					t1State.dataInfo = info;
					// A zero count means there is nothing to receive, so the stream ends at once
					// without a buffer.
					if (t1State.dataInfo.getDataNumber() == 0) {
						recvDataType = "end_t1_frame";
					} else {
						recvDataType = "start_t1_frame";
						t1State.startTimeMillis = t1State.dataInfo.getStartTime();

						currentType = DataType.TypeT1;

						// Fresh buffer for the first group; data packets that arrive before this
						// point are not copied.
						t1State.frameBuffer = new byte[450];
					}
				}
			} else {
				recvDataType = "error_t1_frame";
			}
		} else if (data[0] == START_READ_SLEEP_CMD) {
			if (FrameUtil.validData(data)) {
				StartFrameInfo info = parseStartFrame(data);
				if (info == null) {
					recvDataType = "error_sleep_frame";
				} else {
					sleepState.dataInfo = info;
					if (sleepState.dataInfo.getDataNumber() == 0) {
						recvDataType = "end_sleep_frame";
					} else {
						recvDataType = "start_sleep_frame";
						sleepState.startTimeMillis = sleepState.dataInfo.getStartTime();

						currentType = DataType.TypeSleep;

						sleepState.frameBuffer = new byte[450];
					}
				}
			} else {
				recvDataType = "error_sleep_frame";
			}
		} else {
			// Packets that are not start frames go to the stream named by the last start frame
			// that carried data.
			if (currentType == DataType.TypeT1) {
				recvDataType = parseT1Frame(data, t1State);
			} else if (currentType == DataType.TypeSleep) {
				recvDataType = parseSleepFrame(data, sleepState);
			}
		}

		return recvDataType;
	}

	/**
	 * Each builder wraps one command code with FrameUtil.compriseReadCmd.
	 */
	public static byte[] rReadT1Cmd() {
		return FrameUtil.compriseReadCmd(READ_T1_CMD);
	}

	public static byte[] rReadT2Cmd() {
		return FrameUtil.compriseReadCmd(READ_T2_CMD);
	}

	public static byte[] rStepCmd() {
		return FrameUtil.compriseReadCmd(READ_STEP_CMD);
	}

	public static byte[] rSleepCmd() {
		return FrameUtil.compriseReadCmd(READ_SLEEP_CMD);
	}

	public static byte[] reReadT1Cmd() {
		return FrameUtil.compriseReadCmd((byte) 0x90);
	}

	public static byte[] reReadSleepCmd() {
		return FrameUtil.compriseReadCmd((byte) 0x93);
	}

	public static byte[] rStartReadT1Cmd() {
		return FrameUtil.compriseReadCmd(START_READ_T1_CMD);
	}

	public static byte[] rStartReadT2Cmd() {
		return FrameUtil.compriseReadCmd(START_READ_T2_CMD);
	}

	public static byte[] rStartReadStepCmd() {
		return FrameUtil.compriseReadCmd(START_READ_STEP_CMD);
	}

	public static byte[] rStartReadSleepCmd() {
		return FrameUtil.compriseReadCmd(START_READ_SLEEP_CMD);
	}

	/**
	 * Exports the T1 and sleep items to files named by a prefix letter, the given mac and the
	 * stream start time, then clears all parser state; run parseT1 and parseSleep first or the
	 * lists are empty.
	 */
	public static void write2File(String mac) {
		long start = System.currentTimeMillis();

		ExcelExporter.createExcelT(t1Items, "T"+mac+TimeUtil.second2Date(t1State.dataInfo.getStartTime()));
		ExcelExporter.createExcelSleep(sleepItems, "S"+mac+TimeUtil.second2Date(sleepState.dataInfo.getStartTime()));
		clearVar();

		long end = System.currentTimeMillis();
		System.out.println("写入文件时间：" + (end - start));
	}

	/**
	 * Hex text of the payload as reversed by FrameUtil.reverseData.
	 */
	public static String parseRBatteryLevel(byte[] data) {
		return ByteUtil.bytes2HexString(FrameUtil.reverseData(data));
	}

	/**
	 * True only when both streams announced a nonzero value count.
	 */
	public static boolean isDataNumberZero() {
		return ((t1State.dataInfo.getDataNumber() != 0) && (sleepState.dataInfo.getDataNumber() != 0));
	}


}
