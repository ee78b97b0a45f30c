/*
 * Builds and reads heart/breath device frames. To send, the caller sets body first, then calls
 * fill. fill serialises the payload, wraps it in the 8-byte header and appends the frame CRC8 into
 * buffer. To receive, check tests the trailing CRC8, and parse validates the header and reads
 * code, sequence and status. parse then lets parseContent pick the Payload subclass for the
 * function code. Nested payloads either write themselves with fill or read themselves with parse.
 * The ones laid out by a TypeList share readValue and parseRecords.
 */
package com.pelrerex.sdk.core.heartbreath;

import com.pelrerex.sdk.manager.Crc8;
import com.pelrerex.sdk.manager.ble.DataPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 心率呼吸设备的帧，大端序：
 * 头部 8 字节 [0x12, 0xEF, 包类型, 序号, 0x00, 帧长高位, 帧长低位, 头部前 7 字节的 CRC8]，
 * 包体 [功能码, 包序号(2 字节), 应答时为状态码(1 字节), 内容]，最后 1 字节为此前全部字节的 CRC8。
 * 包类型：0 请求，1 设备推送，2 应答，3 下发命令。
 */
public class HeartBreathPacket extends DataPacket {
	public static final byte TYPE_REQUEST = 0;
	public static final byte TYPE_PUSH = 1;
	public static final byte TYPE_RESPONSE = 2;
	public static final byte TYPE_POST = 3;
	private static final int HEADER_LEN = 8;

	public Body body;

	public HeartBreathPacket() {
		header = new Header();
	}

	@Override
	public boolean fill(byte packetType, byte sequence) {
		// Scratch space for the body: code and sequence take 3 bytes, so a payload longer than
		// 1021 bytes overflows it and fill throws BufferOverflowException.
		ByteBuffer content = ByteBuffer.allocate(1024).order(ByteOrder.BIG_ENDIAN);
		content.put(body.code);
		content.putShort(body.seq);
		if (body.payload != null) {
			body.payload.fill(content);
		}
		// Header, body bytes and trailing CRC; a body of code and sequence only gives 8 + 3 + 1 =
		// 12.
		int length = HEADER_LEN + content.position() + 1;
		buffer = ByteBuffer.allocate(length).order(ByteOrder.BIG_ENDIAN);
		// Frame length goes in bytes 5 and 6, high byte first, so 300 becomes 0x01, 0x2C. Byte 7
		// holds the header CRC computed next.
		byte[] head = {0x12, (byte) 0xEF, packetType, sequence, 0, (byte) (length >> 8), (byte) length, 0};
		head[7] = Crc8.CRC8((byte) 0, head, 7);
		buffer.put(head);
		buffer.put(content.array(), 0, content.position());
		// buffer was allocated at exactly length bytes, so its array holds everything written so
		// far and the CRC covers the first length - 1 bytes. Afterwards the buffer is rewound for
		// reading, and header takes type, sequence and length from the bytes just built.
		buffer.put(Crc8.CRC8((byte) 0, buffer.array(), length - 1));
		((Buffer) buffer).position(0);
		((Header) header).parse(head);
		return true;
	}

	@Override
	public boolean check(ByteBuffer buffer) {
		int length = buffer.limit();
		// 12 bytes is the shortest frame: header, code, 2-byte sequence and CRC.
		if (length < HEADER_LEN + 4) {
			return false;
		}
		// Reads through the backing array, so buffer must be array-backed. The CRC over all bytes
		// before the last must equal the last byte.
		return Crc8.CRC8((byte) 0, buffer.array(), length - 1) == buffer.get(length - 1);
	}

	@Override
	public boolean parse(ByteBuffer buffer) {
		byte[] head = new byte[HEADER_LEN];
		((Buffer) buffer).position(0);
		buffer.get(head);
		if (!((Header) header).parse(head)) {
			return false;
		}
		body = new Body();
		body.code = buffer.get();
		body.seq = buffer.getShort();
		// Only responses carry a status byte; for other types status stays 0, so their content is
		// always parsed.
		if (header.type == TYPE_RESPONSE) {
			body.status = buffer.get();
		}
		// Content is read only when status is 0, otherwise it stays null. A payload shorter than
		// its layout throws a RuntimeException such as BufferUnderflowException, which becomes
		// false.
		try {
			if (body.status == 0) {
				body.content = parseContent(body.code, buffer);
			}
		} catch (RuntimeException e) {
			return false;
		}
		return true;
	}

	/**
	 * 按功能码解析内容，没有内容的功能返回 null
	 */
	private static Payload parseContent(byte code, ByteBuffer buffer) {
		Payload content;
		switch (code) {
			case 7:
				content = new RealTimeResult();
				break;
			case 9:
				content = new HistoryResult();
				break;
			case 11:
				content = new DetailResult();
				break;
			case 20:
				content = new VersionInfo();
				break;
			case 21:
				content = new UpdateResult();
				break;
			case 26:
				content = new CollectStatus();
				break;
			case 27:
				content = new ProductInfo();
				break;
			case 28:
				content = new Battery();
				break;
			case 29:
				content = new RawData();
				break;
			case 34:
				content = new EnvironmentInfo();
				break;
			default:
				return null;
		}
		// The duplicate shares the bytes but has its own position and limit, starting where the
		// body fields ended. The lower limit keeps payloads like RawData from reading the trailing
		// CRC as data.
		ByteBuffer data = buffer.duplicate();
		((Buffer) data).limit(buffer.limit() - 1);
		content.parse(data);
		return content;
	}

	@Override
	public int getStatus() {
		return body.status;
	}

	@Override
	public Object getContent() {
		return body.content;
	}

	/**
	 * 读取 len 字节的无符号数，len 为 1、2 或 4
	 */
	private static int readValue(ByteBuffer buffer, int len) {
		// Any len other than 1 or 2 reads 4 bytes as a signed int. Lengths 1 and 2 are masked, so
		// byte 0xFF gives 255.
		switch (len) {
			case 1:
				return buffer.get() & 0xFF;
			case 2:
				return buffer.getShort() & 0xFFFF;
			default:
				return buffer.getInt();
		}
	}

	public static class Header extends DataPacket.Header {

		/**
		 * 校验帧头标志、保留字节与头部 CRC8，帧长不小于头部长度
		 */
		public boolean parse(byte[] head) {
			if (head.length < HEADER_LEN || head[0] != 0x12 || head[1] != (byte) 0xEF || head[4] != 0) {
				return false;
			}
			if (Crc8.CRC8((byte) 0, head, 7) != head[7]) {
				return false;
			}
			// Type and sequence are stored before the length test, so a header rejected for its
			// length still overwrites them. The length bytes 0x01, 0x2C give 300.
			type = head[2];
			sequence = head[3];
			length = ((head[5] & 0xFF) << 8) | (head[6] & 0xFF);
			return length >= HEADER_LEN;
		}
	}

	public static class Body {
		/**
		 * One counter shared by all bodies in the process.
		 */
		private static int packSenquence;

		public byte code;
		public short seq;
		public byte status;
		public Object content;
		private Payload payload;

		private Body() {
		}

		public Body(byte code, short seq, Payload payload) {
			this.code = code;
			this.seq = seq;
			this.payload = payload;
			// Lets getContent on an outgoing packet return its payload.
			this.content = payload;
		}

		public static synchronized short getPackSenquence() {
			// Synchronized so concurrent senders get distinct values. The counter wraps at 65536,
			// so the first call gives 1, and 32768 is returned as the short -32768.
			packSenquence = (packSenquence + 1) & 0xFFFF;
			return (short) packSenquence;
		}
	}

	/**
	 * 数据类型表：每项为类型与其数值的字节数
	 */
	public static class TypeList extends Payload {
		public Item[] items;

		public TypeList() {
		}

		public TypeList(Item[] items) {
			this.items = items;
		}

		@Override
		public void fill(ByteBuffer buffer) {
			// The item count is cast to one byte, so only 0 to 255 items fit; 256 would be written
			// as 0.
			buffer.put((byte) items.length);
			for (Item item : items) {
				buffer.put(item.type);
				buffer.put(item.length);
			}
		}

		@Override
		public void parse(ByteBuffer buffer) {
			// The count is read unsigned, then one type byte and one length byte per item.
			items = new Item[buffer.get() & 0xFF];
			for (int i = 0; i < items.length; i++) {
				items[i] = new Item(buffer.get(), buffer.get());
			}
		}

		public static class Item {
			public byte type;
			public byte length;

			public Item(byte type, byte length) {
				this.type = type;
				this.length = length;
			}
		}
	}

	/**
	 * 按类型表读出 count 条记录
	 */
	private static int[][] parseRecords(ByteBuffer buffer, TypeList types, int count) {
		// Reads count rows, each with one value per type item in item order, sized by that item's
		// length. Items of 1 and 2 bytes with count 2 consume 6 bytes.
		int[][] records = new int[count][types.items.length];
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < types.items.length; j++) {
				records[i][j] = readValue(buffer, types.items[j].length);
			}
		}
		return records;
	}

	public static class Login extends Payload {
		private final byte[] deviceId;
		private final int timestamp;
		private final TypeList params;
		private final Object[] values;

		public Login(byte[] deviceId, int timestamp, TypeList params, Object[] values) {
			this.deviceId = deviceId;
			this.timestamp = timestamp;
			this.params = params;
			this.values = values;
		}

		@Override
		public void fill(ByteBuffer buffer) {
			buffer.put(deviceId);
			buffer.putInt(timestamp);
			params.fill(buffer);
			for (int i = 0; i < values.length; i++) {
				// values and params.items are matched by index, so values may not be longer than
				// the item list. null is sent as 0, and each value must be an Integer, cut to the
				// item's width.
				int value = values[i] == null ? 0 : (Integer) values[i];
				switch (params.items[i].length) {
					case 1:
						buffer.put((byte) value);
						break;
					case 2:
						buffer.putShort((short) value);
						break;
					default:
						buffer.putInt(value);
				}
			}
		}
	}

	/**
	 * 设备信息：13 字节的设备 id、硬件前缀字符与硬件版本
	 */
	public static class ProductInfo extends Payload {
		public String deviceId;
		public byte hardwarePrefix;
		public int hardwareVersion;

		@Override
		public void parse(ByteBuffer buffer) {
			// new String uses the platform charset; trim strips padding such as zero bytes and
			// spaces.
			byte[] id = new byte[13];
			buffer.get(id);
			deviceId = new String(id).trim();
			hardwarePrefix = buffer.get();
			hardwareVersion = buffer.get() & 0xFF;
		}
	}

	public static class VersionInfo extends Payload {
		public String version;

		@Override
		public void parse(ByteBuffer buffer) {
			int major = buffer.get() & 0xFF;
			int minor = buffer.get() & 0xFF;
			version = major + "." + minor;
		}
	}

	public static class Range extends Payload {
		private final int start;
		private final int end;

		public Range(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void fill(ByteBuffer buffer) {
			buffer.putInt(start);
			buffer.putInt(end);
		}
	}

	/**
	 * mode 0 查询概要列表，mode 1 只查询数量
	 */
	public static class HistoryQuery extends Payload {
		private final byte mode;
		private final Range range;

		public HistoryQuery(byte mode, Range range) {
			this.mode = mode;
			this.range = range;
		}

		@Override
		public void fill(ByteBuffer buffer) {
			buffer.put(mode);
			range.fill(buffer);
		}
	}

	/**
	 * 记录数与概要列表
	 */
	public static class HistoryResult extends Payload {
		public int count;
		public Payload[] items;

		@Override
		public void parse(ByteBuffer buffer) {
			// The 4-byte count is read separately from the one-byte list length, so the two can
			// differ. Each summary takes 9 bytes.
			count = buffer.getInt();
			SummaryItem[] summaries = new SummaryItem[buffer.get() & 0xFF];
			for (int i = 0; i < summaries.length; i++) {
				summaries[i] = new SummaryItem();
				summaries[i].parse(buffer);
			}
			items = summaries;
		}
	}

	public static class SummaryItem extends Payload {
		public int startTime;
		public int recordCount;
		public int stopMode;

		@Override
		public void parse(ByteBuffer buffer) {
			startTime = buffer.getInt();
			recordCount = buffer.getInt();
			stopMode = buffer.get() & 0xFF;
		}
	}

	public static class DetailQuery extends Payload {
		private final int startTime;
		private final int startIndex;
		private final short count;
		private final TypeList types;

		public DetailQuery(int startTime, int startIndex, short count, TypeList types) {
			this.startTime = startTime;
			this.startIndex = startIndex;
			this.count = count;
			this.types = types;
		}

		@Override
		public void fill(ByteBuffer buffer) {
			buffer.putInt(startTime);
			buffer.putInt(startIndex);
			buffer.putShort(count);
			types.fill(buffer);
		}
	}

	/**
	 * 类型表之后为记录数(2 字节)与各条记录
	 */
	public static class DetailResult extends Payload {
		public int count;
		public int[][] records;
		public TypeList types;

		@Override
		public void parse(ByteBuffer buffer) {
			types = new TypeList();
			types.parse(buffer);
			// Unsigned 2-byte count, whereas real-time results use a 1-byte count.
			count = buffer.getShort() & 0xFFFF;
			records = parseRecords(buffer, types, count);
		}
	}

	public static class RealTimeResult extends Payload {
		public int[][] records;
		public TypeList types;

		@Override
		public void parse(ByteBuffer buffer) {
			types = new TypeList();
			types.parse(buffer);
			records = parseRecords(buffer, types, buffer.get() & 0xFF);
		}
	}

	/**
	 * 原始波形，每个采样为 2 字节有符号数
	 */
	public static class RawData extends Payload {
		public int[] data;

		@Override
		public void parse(ByteBuffer buffer) {
			// An odd byte at the end is dropped, so 9 remaining bytes give 4 samples.
			data = new int[buffer.remaining() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = buffer.getShort();
			}
		}
	}

	public static class RawDataSwitch extends Payload {
		private final Setting setting;

		public RawDataSwitch(Setting setting) {
			this.setting = setting;
		}

		@Override
		public void fill(ByteBuffer buffer) {
			buffer.put(setting.type);
			buffer.put(setting.status);
		}

		public static class Setting {
			private final byte type;
			private final byte status;

			public Setting(byte type, byte status) {
				this.type = type;
				this.status = status;
			}
		}
	}

	public static class CollectAction extends Payload {
		private final int timestamp;
		private final byte command;

		public CollectAction(int timestamp, byte command) {
			this.timestamp = timestamp;
			this.command = command;
		}

		@Override
		public void fill(ByteBuffer buffer) {
			buffer.putInt(timestamp);
			buffer.put(command);
		}
	}

	public static class CollectStatus extends Payload {
		public byte status;

		@Override
		public void parse(ByteBuffer buffer) {
			status = buffer.get();
		}
	}

	public static class Battery extends Payload {
		public int chargingState;
		public int quantity;

		@Override
		public void parse(ByteBuffer buffer) {
			chargingState = buffer.get() & 0xFF;
			quantity = buffer.get() & 0xFF;
		}
	}

	/**
	 * 自动采集：开关、开始时、开始分与采集时长(分钟)
	 */
	public static class AutoStart extends Payload {
		private final boolean enable;
		private final int startTime;
		private final int endTime;
		private final int alarmTime;

		public AutoStart(boolean enable, int startTime, int endTime, int alarmTime) {
			this.enable = enable;
			this.startTime = startTime;
			this.endTime = endTime;
			this.alarmTime = alarmTime;
		}

		@Override
		public void fill(ByteBuffer buffer) {
			// Five bytes: the flag, two values each cut to one byte, then one cut to a 2-byte
			// short.
			buffer.put((byte) (enable ? 1 : 0));
			buffer.put((byte) startTime);
			buffer.put((byte) endTime);
			buffer.putShort((short) alarmTime);
		}
	}

	/**
	 * mode 0 为升级概要，mode 1 为升级数据
	 */
	public static class UpdateRequest extends Payload {
		private final byte mode;
		private final Payload packet;

		public UpdateRequest(byte mode, Payload packet) {
			this.mode = mode;
			this.packet = packet;
		}

		@Override
		public void fill(ByteBuffer buffer) {
			buffer.put(mode);
			packet.fill(buffer);
		}
	}

	public static class UpdateResult extends Payload {
		public byte result;

		@Override
		public void parse(ByteBuffer buffer) {
			result = buffer.get();
		}
	}
}
