/*
 * Builds and reads framed device packets, all big-endian: a 7-byte header, a payload command byte
 * with a command-specific body, a CRC-32 and a 4-byte trailer. On send, fill writes the header and
 * payload through fillBuffer, appends the CRC of every byte written so far and the trailer, then
 * trims the limit to the frame end. On receive, parse reads the header, and MessageBodyParser then
 * picks a body class from the header command and payload command. The stored CRC is read from 8
 * bytes before the limit, and check recomputes it separately. The nested body classes read or
 * write their fields straight from the shared buffer position, so the field order in each
 * fillBuffer and parseBuffer is the wire layout.
 */
package com.pelrerex.sdk.core.sleepdot;

import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.protocol.DataPacket;
import com.pelrerex.sdk.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.CRC32;

public class SleepDotFrame extends DataPacket {

	/**
	 * Allocates a 1024-byte buffer; header, payload and the 8 closing bytes written by fill must
	 * fit in it, or the puts throw BufferOverflowException.
	 */
	public SleepDotFrame() {
		data = ByteBuffer.allocate(1024);
		data.order(ByteOrder.BIG_ENDIAN);
	}

	/**
	 * Same as the default constructor but with a caller-chosen capacity, which must hold the whole
	 * frame including the 8 closing bytes.
	 */
	public SleepDotFrame(int bufferLength) {
		data = ByteBuffer.allocate(bufferLength);
		data.order(ByteOrder.BIG_ENDIAN);
	}

	/**
	 * Checks the frame's own buffer against its current limit, so it is only meaningful after fill
	 * has trimmed the limit or after data holds a received frame.
	 */
	public boolean check() {
		return check(data);
	}

	/**
	 * Recomputes CRC-32 over everything before the last 8 bytes and compares it with the int
	 * stored at limit minus 8; returns false for a null buffer.
	 */
	@Override
	public boolean check(ByteBuffer buffer) {
		if (buffer == null) {
			return false;
		}
		CRC32 crc32 = new CRC32();
		// Reads the backing array from index 0, so the buffer must be array-backed with the frame
		// starting there, and its limit must be at least 8.
		crc32.update(buffer.array(), 0, buffer.limit() - 8);
		long value = crc32.getValue();
		// The cast keeps the low 32 bits, which hold the whole CRC-32 value, so it can be compared
		// with the signed int read from the frame.
		int ivalue = (int) (value & 0xFFFFFFFF);
		// Absolute read, so the buffer position is left unchanged.
		int crc32Value = buffer.getInt(buffer.limit() - 8);
		return ivalue == crc32Value;
	}

	@Override
	public boolean fill(byte command, byte subCommand) {
		// Replaces the header on every call; the payload field must already be set by the caller,
		// because fillBuffer writes it right after the header.
		header = new SleepDotHeader(command, subCommand);

		((Buffer) data).position(0);
		fillBuffer(data);

		CRC32 crc32 = new CRC32();
		// position marks the end of the payload here, so the CRC covers exactly the header and
		// payload bytes.
		crc32.update(data.array(), 0, data.position());
		long value = crc32.getValue();
		int ivalue = (int) (value & 0xFFFFFFFF);
		crc = ivalue;

		data.putInt(crc);
		// The 4 trailer bytes follow the CRC, which is why check and parseBuffer find the CRC at
		// limit minus 8.
		data.put(new byte[] { 0x24, 0x5F, 0x40, 0x2D });

		((Buffer) data).limit(data.position());
		return true;
	}

	/**
	 * Writes from position 0 (the header's fillBuffer also resets it), header first and then the
	 * payload, leaving the position just past the payload.
	 */
	@Override
	public ByteBuffer fillBuffer(ByteBuffer buffer) {
		((Buffer) buffer).position(0);
		header.fillBuffer(buffer);
		payload.fillBuffer(header, buffer);

		return buffer;
	}

	/**
	 * Returns false for a null buffer or when the payload parser rejects the frame; the CRC is not
	 * verified here, which needs a separate call to check.
	 */
	@Override
	public boolean parse(ByteBuffer buffer) {
		if (buffer == null) {
			return false;
		}

		if (parseBuffer(buffer) == null) {
			return false;
		}

		return true;
	}

	@Override
	public ByteBuffer parseBuffer(ByteBuffer buffer) {

		// Fresh header and payload objects on every call, so no field from a previously parsed
		// frame survives.
		header = new SleepDotHeader();
		payload = new MessageBodyParser();

		// The header parser rewinds to position 0, so the buffer must start at the frame start;
		// the payload then continues at offset 7.
		header.parseBuffer(buffer);

		ByteBuffer result = payload.parseBuffer(header, buffer);
		if (result == null) {
			return null;
		}

		// Stored only; it is compared nowhere in this method.
		crc = buffer.getInt(buffer.limit() - 8);

		return buffer;
	}

	/**
	 * CODE_0 is the value each response parser here requires before it reads any field past the
	 * response code.
	 */
	public static class ResponseCode {
		public static final byte CODE_0 = 0;
		public static final byte CODE_1 = 1;
		public static final byte CODE_2 = 2;
		public static final byte CODE_3 = 3;
		public static final byte CODE_4 = 4;
		public static final byte CODE_5 = 5;
		public static final byte CODE_6 = 6;
		public static final byte CODE_7 = 7;
		/**
		 * As a signed byte, 0xff is -1.
		 */
		public static final byte CODE_MINUS_ONE = (byte) 0xff;
	}

	/**
	 * Values of the payload command byte; MessageBodyParser maps 0x11, 0x12, 0x20, 0x21, 0x40 to
	 * 0x43, 0x50 and 0x51 to specific bodies, and any other value to a plain Response.
	 */
	public static class CommandCode {
		public static final byte CMD_0 = 0;
		public static final byte CMD_16 = 0x10;
		public static final byte CMD_17 = 0x11;// 获取设备信息
		public static final byte CMD_18 = 0x12;// 获取固件版本
		public static final byte CMD_32 = 0x20;
		public static final byte CMD_33 = 0x21;
		public static final byte CMD_35 = 0x23;
		public static final byte CMD_48 = 0x30;
		public static final byte CMD_64 = 0x40;// 获取电量
		public static final byte CMD_65 = 0x41;
		public static final byte CMD_66 = 0x42;
		public static final byte CMD_67 = 0x43;
		public static final byte CMD_80 = 0x50;// 查询历史记录
		public static final byte CMD_81 = 0x51;// 获取详细数据
		public static final byte CMD_82 = 0x52;
		public static final byte CMD_83 = 0x53;
	}

	/**
	 * Payload that writes or reads the command byte at offset 7 and then delegates to a body
	 * chosen by command.
	 */
	public static class MessageBodyParser extends Payload {
		public MessageBodyParser() {
		}

		public MessageBodyParser(byte command, Body body) {
			super(command, body);
		}

		@Override
		public ByteBuffer fillBuffer(Header header, ByteBuffer buffer) {
			buffer.put(command);
			body.fillBuffer(buffer);
			return buffer;
		}

		@Override
		public ByteBuffer parseBuffer(Header header, ByteBuffer buffer) {
			command = buffer.get();
			// Header command 0 always yields a plain Response; 1 or 3 dispatch on the payload
			// command; any other value returns null, so parse fails. Example: header command 3
			// with payload 0x40 gives DevicePowerRsp, which reads a response code and a battery
			// byte.
			if (header.command != 0) {
				if (header.command == 3 || header.command == 1) {
					switch (command) {
					case CommandCode.CMD_17:
						body = new DeviceInfoRsp();
						break;
					case CommandCode.CMD_18:
						body = new VersionRsp();
						break;
					case CommandCode.CMD_32:
						body = new WakeupInfoRsp();
						break;
					case CommandCode.CMD_33:
						body = new SettingsRsp();
						break;
					case CommandCode.CMD_64:
						body = new DevicePowerRsp();
						break;
					case CommandCode.CMD_65:
						// Passes the header command as the mode, letting SleepStatusRsp skip the
						// response byte when it is 1.
						body = new SleepStatusRsp(header.command);
						break;
					case CommandCode.CMD_66:
						body = new StatusInfoRsp();
						break;
					case CommandCode.CMD_67:
						body = new ReadingRsp();
						break;
					case CommandCode.CMD_80:
						body = new HistoryQueryRsp();
						break;
					case CommandCode.CMD_81:
						// The header's device type decides which record layout the detail response
						// reads.
						body = new HistoryDetailQueryRsp(header.deviceType);
						break;
					default:
						body = new Response();
					}
				} else {
					return null;
				}
			} else {
				body = new Response();
			}

			// Any exception from the body, such as BufferUnderflowException on a frame too short
			// for its fields, turns into null and so into parse returning false.
			try {
				body.parseBuffer(buffer);
			} catch (Exception e) {
				return null;
			}
			return buffer;
		}
	}

	// Header layout: lead byte, command, version, reserved, sub command, device type (short)
	public static class SleepDotHeader extends Header {

		/**
		 * Leaves all fields at their defaults until parseBuffer or init fills them.
		 */
		public SleepDotHeader() {

		}

		public SleepDotHeader(byte command, byte subCommand) {
			init(command, subCommand);
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			((Buffer) buffer).position(0);
			// Writes a literal 0 instead of leadByte, so the lead byte sent is 0 whatever the
			// field holds.
			buffer.put((byte) 0);
			buffer.put(command);
			buffer.put(version);
			buffer.put(reserved);
			buffer.put(subCommand);
			// The big-endian short brings the header to 7 bytes: five single bytes plus two.
			buffer.putShort(deviceType);

			return buffer;
		}

		/**
		 * Sets the outgoing defaults: version 1, reserved 0 and device type 10.
		 */
		public void init(byte command, byte subCommand) {
			leadByte = 0;
			this.command = command;
			version = 1;
			reserved = 0;
			this.subCommand = subCommand;
			deviceType = 10;
		}

		/**
		 * Rewinds to 0 and reads the same 7 bytes fillBuffer writes, leaving the position at 7 for
		 * the payload.
		 */
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			((Buffer) buffer).position(0);
			leadByte = buffer.get();
			command = buffer.get();
			version = buffer.get();
			reserved = buffer.get();
			subCommand = buffer.get();
			deviceType = buffer.getShort();

			return buffer;
		}

	}

	/**
	 * 14-byte record: a short code, then the three inherited ints in the order start, value, end.
	 */
	public static class TripleIntRecord extends TripleIntBase {
		public short code;

		public TripleIntRecord() {
		}

		public TripleIntRecord(short code, int startTime, int value,
				int endTime) {
			super(startTime, value, endTime);
			this.code = code;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putShort(code);
			buffer.putInt(startTime);
			buffer.putInt(value);
			buffer.putInt(endTime);

			return buffer;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			code = buffer.getShort();
			startTime = buffer.getInt();
			value = buffer.getInt();
			endTime = buffer.getInt();

			return buffer;
		}

	}

	/**
	 * 42-byte block: two 14-byte text fields, three shorts, one int and two more shorts.
	 */
	public static class DeviceInfo2 extends Body {

		private byte[] nameBytes = new byte[14];
		private byte[] codeBytes = new byte[14];
		public String name;
		public String code;
		public short firstValue;
		public short secondValue;
		public short thirdValue;

		public int durationSeconds;
		public short fourthValue;
		public short fifthValue;

		public DeviceInfo2() {

		}

		/**
		 * The arrays are kept by reference and written whole; parseBuffer reads exactly 14 bytes
		 * each, so arrays of any other length would not read back aligned.
		 */
		public DeviceInfo2(byte[] nameBytes, byte[] codeBytes,
				short firstValue, short secondValue, short thirdValue,
				int duration, short fourth, short five) {
			this.nameBytes = nameBytes;
			this.codeBytes = codeBytes;
			this.firstValue = firstValue;
			this.secondValue = secondValue;
			this.thirdValue = thirdValue;
			this.durationSeconds = duration;
			this.fourthValue = fourth;
			this.fifthValue = five;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(nameBytes);
			buffer.put(codeBytes);

			buffer.putShort(firstValue);
			buffer.putShort(secondValue);
			buffer.putShort(thirdValue);
			buffer.putInt(durationSeconds);
			buffer.putShort(fourthValue);
			buffer.putShort(fifthValue);

			return buffer;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			buffer.get(nameBytes);
			buffer.get(codeBytes);
			// Decodes with the platform default charset; trim drops leading and trailing
			// characters up to U+0020, which removes NUL padding and spaces.
			name = new String(nameBytes).trim();
			code = new String(codeBytes).trim();

			firstValue = buffer.getShort();
			secondValue = buffer.getShort();
			thirdValue = buffer.getShort();
			durationSeconds = buffer.getInt();
			fourthValue = buffer.getShort();
			fifthValue = buffer.getShort();

			return buffer;
		}
	}

	public static class TimeRangeBody extends Body {
		/**
		 * Equals the two 4-byte ints written and read.
		 */
		public static final int LENGTH = 8;

		public int startTime;
		public int endTime;

		public TimeRangeBody() {
		}

		public TimeRangeBody(int startTime, int endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(startTime);
			buffer.putInt(endTime);

			return buffer;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			startTime = buffer.getInt();
			endTime = buffer.getInt();

			return buffer;
		}
	}

	/**
	 * Writes the byte 1 followed by a 5-byte SettingsBlock, 6 bytes in all; body must be non-null
	 * when filling. It defines no parser of its own.
	 */
	public static class ChainedCommand extends Body {
		public byte header = 1;
		public SettingsBlock body;

		public ChainedCommand() {
		}

		public ChainedCommand(SettingsBlock body) {
			this.body = body;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(header);
			body.fillBuffer(buffer);
			return buffer;
		}

	}

	/**
	 * 5-byte block: mode, channel, a big-endian short level and one packed flags byte.
	 */
	public static class SettingsBlock extends Body {
		public byte mode;
		public byte channel;
		public short level;
		public StatusFlags flags;

		public SettingsBlock() {
		}

		public SettingsBlock(byte mode, byte channel, short level,
				StatusFlags flags) {
			this.mode = mode;
			this.channel = channel;
			this.level = level;
			this.flags = flags;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(mode);
			buffer.put(channel);
			buffer.putShort(level);

			// flags must be non-null here, or filling throws NullPointerException.
			byte flagsbyte = flags.getByte();
			buffer.put(flagsbyte);
			return buffer;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			mode = buffer.get();
			channel = buffer.get();
			level = buffer.getShort();

			// A new StatusFlags object is made on each parse, so earlier flag objects are not
			// changed.
			flags = new StatusFlags();
			flags.parse(buffer.get());
			return buffer;
		}

	}

	/**
	 * Write-only 13-byte body: two ints, one byte, one int.
	 */
	public static class ParamsPacket extends Body {
		public int intA;
		public int intB;
		public byte typeByte;
		public int intD;

		public ParamsPacket() {
		}

		public ParamsPacket(int intA, int intB, byte typeByte, int intD) {
			this.intA = intA;
			this.intB = intB;

			this.typeByte = typeByte;
			this.intD = intD;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(intA);
			buffer.putInt(intB);
			buffer.put(typeByte);
			buffer.putInt(intD);
			return buffer;
		}
	}

	/**
	 * Maps bits 0 to 6 of one byte to booleans; bit 7 is neither written nor read.
	 */
	public static class StatusFlags {
		public boolean bit0;
		public boolean bit1;
		public boolean bit2;
		public boolean bit3;
		public boolean bit4;
		public boolean bit5;
		public boolean bit6;

		public byte getByte() {
			byte ret = 0;
			ret |= (bit0 ? 1 : 0);
			ret |= (bit1 ? 2 : 0);
			ret |= (bit2 ? 4 : 0);
			ret |= (bit3 ? 8 : 0);
			ret |= (bit4 ? 16 : 0);
			ret |= (bit5 ? 32 : 0);
			ret |= (bit6 ? 64 : 0);
			return ret;
		}

		/**
		 * Example: parsing (byte) 0x85 sets bit0 and bit2 and drops bit 7, so getByte then returns
		 * 0x05.
		 */
		public StatusFlags parse(byte d) {
			bit0 = (d & 1) != 0;
			bit1 = (d & 2) != 0;
			bit2 = (d & 4) != 0;
			bit3 = (d & 8) != 0;
			bit4 = (d & 16) != 0;
			bit5 = (d & 32) != 0;
			bit6 = (d & 64) != 0;
			return this;
		}

		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append(bit0 ? "1" : "0");
			buf.append(",");
			buf.append(bit1 ? "1" : "0");
			buf.append(",");
			buf.append(bit2 ? "1" : "0");
			buf.append(",");
			buf.append(bit3 ? "1" : "0");
			buf.append(",");
			buf.append(bit4 ? "1" : "0");
			buf.append(",");
			buf.append(bit5 ? "1" : "0");
			buf.append(",");
			buf.append(bit6 ? "1" : "0");

			return buf.toString();
		}
	}

	/**
	 * Write-only 5-byte body: the type byte 1, then the int value.
	 */
	public static class SingleIntCommand extends Body {
		public byte typeCode = 1;
		public int value;

		public SingleIntCommand() {
		}

		public SingleIntCommand(int value) {
			this.value = value;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(typeCode);
			buffer.putInt(value);
			return buffer;
		}

	}

	public static class SingleByteBody extends Body {
		/**
		 * This constant is never written; only the single byteValue byte goes on the wire.
		 */
		public static final int typeCode = 1;
		byte byteValue;

		public SingleByteBody() {
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.put(byteValue);
			return buffer;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			byteValue = buffer.get();
			return buffer;
		}

	}

	/**
	 * 7-byte record: int timestamp, short sequence and kind byte; TYPE_CODE is not written.
	 */
	public static class TimestampedRecord extends Body {
		// 时间戳
		public int timestamp;
		public short sequence;
		public byte kind;

		public static final int TYPE_CODE = 7;

		public TimestampedRecord() {
		}

		public TimestampedRecord(int timestamp, short sequence, byte kind) {
			this.timestamp = timestamp;
			this.sequence = sequence;
			this.kind = kind;

		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(timestamp);
			buffer.putShort(sequence);
			buffer.put(kind);

			return buffer;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			timestamp = buffer.getInt();
			sequence = buffer.getShort();
			kind = buffer.get();

			return buffer;
		}
	}

	/**
	 * 8-byte summary: int start time, step byte, short count and stop byte; HistoryQueryRsp reads
	 * these back to back.
	 */
	public static class HistorySummary extends Body {
		// 开始时间
		public int startTime;
		public byte timeStep;
		public short recordCount;
		// 停止原因
		public byte stopMode;

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(startTime);
			buffer.put(timeStep);
			buffer.putShort(recordCount);
			buffer.put(stopMode);

			return buffer;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			startTime = buffer.getInt();
			timeStep = buffer.get();
			recordCount = buffer.getShort();
			stopMode = buffer.get();

			return buffer;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("SleepDotHistorySummary [startTime=");
			builder.append(startTime);
			builder.append(", timeStep=");
			builder.append(timeStep);
			builder.append(", recordCount=");
			builder.append(recordCount);
			builder.append(", stopMode=");
			builder.append(stopMode);
			builder.append("]");
			return builder.toString();
		}

	}

	public static class HistoryQueryRsp extends Response {
		public short count;
		public Body[] records;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			// Any non-zero code reads nothing more and leaves count and records as they were.
			if (rspCode == ResponseCode.CODE_0) {
				// Read unsigned, so 0x80 gives 128 rather than -128, with at most 255 summaries;
				// for example, a count of 2 consumes 16 more bytes.
				count = (short) (buffer.get() & 0xFF);
				if (count > 0) {
					records = new HistorySummary[count & 0xFFFF];
					for (int i = 0; i < records.length; i++) {
						records[i] = new HistorySummary();
						records[i].parseBuffer(buffer);
					}
				} else {
					records = null;
				}
			}
			return buffer;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("SleepDotHistoryQueryRsp [rspCode=");
			builder.append(rspCode);
			builder.append(", count=");
			builder.append(count);
			builder.append(", responseMsg=");
			builder.append(Arrays.toString(records));
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * 5-byte item: two big-endian 2-byte chars and one flags byte.
	 */
	public static class HistoryDetailItem extends Body {
		public char firstChar;
		public char secondChar;
		public byte flags;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			firstChar = buffer.getChar();
			secondChar = buffer.getChar();
			flags = buffer.get();
			return buffer;
		}
	}

	/**
	 * 7 bytes: the base 5, then status before mode on the wire.
	 */
	public static class HistoryDetailRecord502T extends HistoryDetailItem {
		public byte mode;
		public byte status;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			super.parseBuffer(buffer);

			status = buffer.get();
			mode = buffer.get();

			return buffer;
		}
	}

	// 获取历史详情
	public static class HistoryDetailQueryRsp extends Response {
		public int count;
		public Body[] records;
		/**
		 * Keeps the buffer last parsed, positioned just after the records.
		 */
		public ByteBuffer buffer;
		private DeviceType deviceType;

		public HistoryDetailQueryRsp(short deviceTypeValue) {
			deviceType = DeviceType.getDeviceType(deviceTypeValue);
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			this.buffer = buffer;
			rspCode = buffer.get();
			if (rspCode == ResponseCode.CODE_0) {
				count = buffer.get() & 0xFF;
				if (count > 0) {
					// A new instance from MessageBodyParser always takes this branch; the else
					// branch only runs when the same object parses again.
					if (records == null) {
						// The 502T device type needs the 7-byte record; every other type uses the
						// 5-byte item.
						if (deviceType == DeviceType.DEVICE_TYPE_SLEEPDOT_502T) {
							records = new HistoryDetailRecord502T[count & 0xFFFF];
							for (int i = 0; i < records.length; i++) {
								records[i] = new HistoryDetailRecord502T();
								records[i].parseBuffer(buffer);
							}
						} else {
							records = new HistoryDetailItem[count & 0xFFFF];
							for (int i = 0; i < records.length; i++) {
								records[i] = new HistoryDetailItem();
								records[i].parseBuffer(buffer);
							}
						}
					} else {
						// Reuse path: the existing objects are parsed again in place, count does
						// not resize the array, and null slots are skipped without consuming
						// bytes.
						for (int i = 0; i < records.length; i++) {
							if (records[i] != null) {
								records[i].parseBuffer(buffer);
							}

						}
					}
				} else {
					records = null;
				}
			}
			return buffer;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("SleepDotHistoryDetailQueryRsp{");
			sb.append("count=").append(count);
			sb.append(", deviceType=").append(deviceType);
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Reads the code and value whatever the response code is.
	 */
	public static class ReadingRsp extends ShortResponse {
		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			code = buffer.getShort();

			// Integer division truncates toward zero: a raw 2537 gives 25 and a raw -150 gives -1.
			value = buffer.getShort() / 100;

			return buffer;
		}
	}

	public static class VersionRsp extends Response {

		public short versionCode;
		public String version;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == ResponseCode.CODE_0) {
				versionCode = buffer.getShort();
				// Example: versionCode 105 formats as "1.05" and 1203 as "12.03".
				version = String.format("%d.%02d", versionCode / 100, versionCode
						% 100);
			}
			return buffer;
		}

		@Override
		public String toString() {

			// version stays null when the response code is not 0, and then "null" is appended.
			StringBuilder builder = new StringBuilder(String.valueOf(super.toString()));
			builder.append(",ver:");
			builder.append(version);
			return builder.toString();
		}
	}

	public static class WakeupInfoRsp extends Response {

		public byte flag;
		public int timestamp;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == ResponseCode.CODE_0) {
				flag = buffer.get();
				// The timestamp is present only when the flag is 0; with flag 1 nothing more is
				// read.
				if (flag == ToggleCode.FLAG_OFF) {
					timestamp = buffer.getInt();
				}
			}
			return buffer;
		}
		
	}
	
	public static class DeviceInfoRsp extends Response {
		public DeviceInfo2 detail;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == ResponseCode.CODE_0) {
				detail = new DeviceInfo2();
				detail.parseBuffer(buffer);
			}
			return buffer;
		}

	}

	public static class DevicePowerRsp extends Response {
		public byte batteryPercent;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {			
			rspCode = buffer.get();
			if (rspCode == ResponseCode.CODE_0) {
				batteryPercent = buffer.get();
			}
			// Logs even when the code is not 0, in which case batteryPercent keeps its previous
			// value.
			Logger.log("DevicePowerRsp rspCode:"+rspCode+",batteryPer:"+batteryPercent);
			return buffer;
		}

	}

	public static class SleepStatusRsp extends Response {
		public byte sleepStatus;
		public byte wakeupStatus;
		private byte deviceMode;

		public SleepStatusRsp(byte deviceMode) {
			this.deviceMode = deviceMode;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// the response code byte is absent when the mode is 1
			if(deviceMode != SleepDotFrame.ModeCode.MODE_1) {
				rspCode = buffer.get();
			}
			// In mode 1 no code byte was read, so the status bytes are read only if rspCode
			// already equals 0 from its initial value.
			if (rspCode == ResponseCode.CODE_0) {
				sleepStatus = buffer.get();
				wakeupStatus = buffer.get();
			}
			return buffer;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("SleepStatusRsp{");
			builder.append("sleepStatus=");
			builder.append(sleepStatus);
			builder.append(", wakeupStatus=");
			builder.append(wakeupStatus);
			builder.append('}');
			return builder.toString();
		}
	}

	public static class StatusInfoRsp extends Response {

		public byte subCode;
		public int sampleValue;
		public int sampleCount;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == ResponseCode.CODE_0) {
				subCode = buffer.get();
				sampleValue = buffer.getInt();
				// Masked to unsigned, so a raw 0xFFFF gives 65535.
				sampleCount = buffer.getShort() & 0xFFFF;
			}
			return buffer;
		}

	}

	public static class ModeCode {
		/**
		 * SleepStatusRsp compares the header command byte, widened to int, against MODE_1.
		 */
		public static final short  MODE_1 = 1;
		public static final short  MODE_2 = 2;
		public static final short  MODE_3 = 3;
		public static final short  MODE_5 = 5;
		public static final short  MODE_6 = 6;
		public static final short  MODE_7 = 7;
		public static final short  MODE_8 = 8;
		public static final short  MODE_9 = 9;
		public static final short  MODE_10 = 10;


	}

	public static class ToggleCode {
		/**
		 * WakeupInfoRsp reads a timestamp only when the flag equals FLAG_OFF.
		 */
		public static final byte FLAG_OFF = 0;
		public static final byte FLAG_ON = 1;
	}

	public static class SettingsRsp extends Response {
		public byte subStatus;
		public SettingsBlock settings;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			rspCode = buffer.get();
			if (rspCode == ResponseCode.CODE_0) {
				subStatus = buffer.get();
				// Both status bytes must be 0 before the 5-byte SettingsBlock is read.
				if (subStatus == ResponseCode.CODE_0) {
					settings = new SettingsBlock();
					settings.parseBuffer(buffer);
				}
			}

			return buffer;
		}

	}
}
