/*
 * Holds one frame as a header plus a buffer; builders fill both, and the manager writes the buffer
 * and matches replies by header.sequence. Payload subclasses read or write their own fields at the
 * buffer's position, in ByteBuffer's default big-endian order.
 */
package com.pelrerex.sdk.manager.ble;

import java.nio.ByteBuffer;

/**
 * 蓝牙数据包：头部带包类型与序号，fill 生成待发送的字节，check/parse 校验并解析收到的帧。
 * 多字节数值为大端序。
 */
public abstract class DataPacket {
	public Header header;
	/**
	 * fill 之后为整帧，position 0，limit 为帧长
	 */
	public ByteBuffer buffer;

	public abstract boolean fill(byte packetType, byte sequence);

	public abstract boolean check(ByteBuffer buffer);

	public abstract boolean parse(ByteBuffer buffer);

	/**
	 * 应答的状态，0 为成功
	 */
	public abstract int getStatus();

	/**
	 * 应答携带的数据
	 */
	public abstract Object getContent();

	public static class Header {
		public byte type;
		public byte sequence;
		/**
		 * 整帧长度，含头部
		 */
		public int length;
	}

	/**
	 * 包体内容，按各自的格式写入与读出
	 */
	public static abstract class Payload {
		public void fill(ByteBuffer buffer) {
		}

		public void parse(ByteBuffer buffer) {
		}
	}

	/**
	 * 帧序号，0 到 255 循环
	 */
	public static class Sequence {
		private static int senquence;

		public static synchronized byte getSenquence() {
			// Same logic as base.DataPacket.Sequencer but with its own counter, so the two series
			// advance separately.
			senquence = (senquence + 1) & 0xFF;
			return (byte) senquence;
		}
	}

	/**
	 * 环境温度(℃)与湿度(%)
	 */
	public static class EnvironmentInfo extends Payload {
		public int temperature;
		public int humidity;

		@Override
		public void parse(ByteBuffer buffer) {
			// Temperature is a signed short, so readings below zero survive, and 0xFFFB gives -5;
			// humidity is an unsigned byte, so 0xC8 gives 200.
			temperature = buffer.getShort();
			humidity = buffer.get() & 0xFF;
		}
	}

	/**
	 * 升级概要，totalLength 为升级文件总长度
	 */
	public static class UpdateSummaryPacket extends Payload {
		/**
		 * Declares no fill, so the Payload default writes nothing; totalLength is sent only if a
		 * builder writes it.
		 */
		public int totalLength;
	}

	/**
	 * 升级数据：偏移、长度与数据
	 */
	public static class UpdateDetailPacket extends Payload {
		public int index;
		public short length;
		public byte[] data;

		public UpdateDetailPacket(int index, short length, byte[] data) {
			this.index = index;
			this.length = length;
			this.data = data;
		}

		@Override
		public void fill(ByteBuffer buffer) {
			buffer.putInt(index);
			buffer.putShort(length);
			// Same layout as the base variant: the index int, the length short, then length &
			// 0xFFFF bytes of data.
			buffer.put(data, 0, length & 0xFFFF);
		}
	}
}
