/*
 * Defines the frame contract the base manager relies on: getSequence to match replies, toBytes to
 * write, and getStatus and getResult to fill the callback. Body subclasses write their fields into
 * a buffer in order; the defaults leave it untouched.
 */
package com.pelrerex.sdk.manager.base;

import java.nio.ByteBuffer;

/**
 * 数据帧基类：fill 生成待发送的帧，check/parse 校验并解析收到的帧。
 */
public abstract class DataPacket {

	public abstract boolean fill(byte command, byte sequence);

	public abstract boolean check(ByteBuffer buffer);

	public abstract boolean parse(ByteBuffer buffer);

	public abstract ByteBuffer fillBuffer(ByteBuffer buffer);

	public abstract ByteBuffer parseBuffer(ByteBuffer buffer);

	/**
	 * 帧序号，应答原样带回
	 */
	public abstract int getSequence();

	/**
	 * fill 之后的整帧
	 */
	public abstract byte[] toBytes();

	/**
	 * 应答的状态，0 为成功
	 */
	public abstract int getStatus();

	/**
	 * 应答携带的数据
	 */
	public abstract Object getResult();

	/**
	 * 帧内容，按各自的格式写入与读出
	 */
	public static class Body {
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			return buffer;
		}

		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			return buffer;
		}
	}

	/**
	 * 帧序号，0 到 255 循环
	 */
	public static class Sequencer {
		private static int senquence;

		public static synchronized byte getSenquence() {
			// Starts at 1 and wraps, so 255 is followed by 0 and then 1. As a byte, values from
			// 128 to 255 come back negative; for example, 200 returns -56.
			senquence = (senquence + 1) & 0xFF;
			return (byte) senquence;
		}
	}

	/**
	 * 升级概要，length 为升级文件总长度
	 */
	public static class UpdateSummaryPacket extends Body {
		public int length;
	}

	/**
	 * 升级数据：偏移、长度与数据
	 */
	public static class UpdateDetailPacket extends Body {
		public int offset;
		public short length;
		public byte[] data;

		public UpdateDetailPacket(int offset, short length, byte[] data) {
			this.offset = offset;
			this.length = length;
			this.data = data;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			buffer.putInt(offset);
			buffer.putShort(length);
			// Writes the offset int, then the length short, then length bytes of data. length &
			// 0xFFFF reads the short as unsigned, so data must hold at least that many bytes and
			// the buffer needs room for 6 plus length.
			buffer.put(data, 0, length & 0xFFFF);
			return buffer;
		}
	}
}
