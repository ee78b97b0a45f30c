/*
 * Adapts a frame made of a header and a payload to the base contract. The sequence comes from
 * subCommand, the bytes from data up to its limit, the status from a Response body's rspCode, and
 * the result is the body itself. Header reads and writes nothing, so subclasses supply the actual
 * layout.
 */
package com.pelrerex.sdk.manager.protocol;

import java.nio.ByteBuffer;

/**
 * 带头部与消息体的数据帧：data 为帧缓冲，header 为头部，payload 为命令字与内容，crc 为校验值。
 * 头部的子命令字节用作帧序号。
 */
public abstract class DataPacket extends com.pelrerex.sdk.manager.base.DataPacket {
	public ByteBuffer data;
	public Header header;
	public Payload payload;
	public int crc;

	@Override
	public int getSequence() {
		// subCommand is a signed byte, so a value of 200 returns -56; registration and lookup must
		// both use this same widened value.
		return header.subCommand;
	}

	@Override
	public byte[] toBytes() {
		byte[] bytes = new byte[data.limit()];
		System.arraycopy(data.array(), 0, bytes, 0, bytes.length);
		return bytes;
	}

	@Override
	public int getStatus() {
		// A body that is not a Response counts as status 0, success, even though it carries no
		// code.
		return payload.body instanceof Response ? ((Response) payload.body).rspCode : 0;
	}

	@Override
	public Object getResult() {
		return payload.body;
	}

	public static class Header {
		public byte leadByte;
		public byte command;
		public byte version;
		public byte reserved;
		public byte subCommand;
		public short deviceType;

		public ByteBuffer fillBuffer(ByteBuffer buffer) {
			return buffer;
		}

		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			return buffer;
		}
	}

	/**
	 * 命令字与内容
	 */
	public static abstract class Payload {
		public byte command;
		public Body body;

		public Payload() {
		}

		public Payload(byte command, Body body) {
			this.command = command;
			this.body = body;
		}

		public abstract ByteBuffer fillBuffer(Header header, ByteBuffer buffer);

		public abstract ByteBuffer parseBuffer(Header header, ByteBuffer buffer);
	}

	/**
	 * 应答：首字节为应答码，0 为成功
	 */
	public static class Response extends Body {
		public byte rspCode;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer buffer) {
			// Reads one signed byte, so a code of 0xFF gives -1; only 0 means success.
			rspCode = buffer.get();
			return buffer;
		}
	}

	/**
	 * 带一个短整型编码与数值的应答
	 */
	public static class ShortResponse extends Response {
		public short code;
		public int value;
	}

	/**
	 * 三个整数的升级概要；第一个整数为升级文件总长度
	 */
	public static class TripleIntBase extends UpdateSummaryPacket {
		public int startTime;
		public int value;
		public int endTime;

		public TripleIntBase() {
		}

		public TripleIntBase(int startTime, int value, int endTime) {
			this.startTime = startTime;
			this.value = value;
			this.endTime = endTime;
			// The inherited length, the total file length, takes startTime, so the first of the
			// three ints doubles as the length.
			this.length = startTime;
		}
	}
}
