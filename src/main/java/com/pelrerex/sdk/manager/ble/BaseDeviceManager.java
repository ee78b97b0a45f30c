/*
 * Uses the same request pattern as the base variant, but the caller chooses the packet type.
 * requestDevice sends type 0 and postDevice type 3, and both wait on responseQueue for the reply
 * carrying the sequence that was sent. Unlike the base variant, a null payload reaches
 * buildDataPacket as null, and the result is typed by the caller.
 */
package com.pelrerex.sdk.manager.ble;

import android.content.Context;

import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DataPackBlockingQueue;
import com.pelrerex.sdk.manager.GattDeviceManager;

/**
 * 心率呼吸设备的管理基类：请求(包类型 0)与下发命令(包类型 3)都按序号等待设备的应答。
 * needLogin 为 true 的请求在登录成功前直接失败。
 */
public abstract class BaseDeviceManager extends GattDeviceManager {
	private static final byte TYPE_REQUEST = 0;
	private static final byte TYPE_POST = 3;

	protected final DataPackBlockingQueue<DataPacket> responseQueue = new DataPackBlockingQueue<DataPacket>();

	protected BaseDeviceManager(Context context) {
		super(context);
	}

	public abstract DataPacket buildDataPacket(byte packetType, byte funCode, DataPacket.Payload payload);

	/**
	 * T is inferred from where the result is assigned; nothing checks it against the reply.
	 */
	protected <T> CallbackData<T> requestDevice(byte funCode) {
		return exchange(TYPE_REQUEST, funCode, null, true, DEFAULT_TIMEOUT);
	}

	protected <T> CallbackData<T> requestDevice(byte funCode, int timeout) {
		return exchange(TYPE_REQUEST, funCode, null, true, timeout);
	}

	protected <T> CallbackData<T> requestDevice(byte funCode, boolean needLogin) {
		return exchange(TYPE_REQUEST, funCode, null, needLogin, DEFAULT_TIMEOUT);
	}

	protected <T> CallbackData<T> requestDevice(byte funCode, boolean needLogin, int timeout) {
		return exchange(TYPE_REQUEST, funCode, null, needLogin, timeout);
	}

	protected <T> CallbackData<T> requestDevice(byte funCode, DataPacket.Payload payload) {
		return exchange(TYPE_REQUEST, funCode, payload, true, DEFAULT_TIMEOUT);
	}

	protected <T> CallbackData<T> requestDevice(byte funCode, DataPacket.Payload payload, int timeout) {
		return exchange(TYPE_REQUEST, funCode, payload, true, timeout);
	}

	protected <T> CallbackData<T> requestDevice(byte funCode, DataPacket.Payload payload, boolean needLogin) {
		return exchange(TYPE_REQUEST, funCode, payload, needLogin, DEFAULT_TIMEOUT);
	}

	protected <T> CallbackData<T> postDevice(byte funCode, DataPacket.Payload payload) {
		return exchange(TYPE_POST, funCode, payload, true, DEFAULT_TIMEOUT);
	}

	protected <T> CallbackData<T> postDevice(byte funCode, DataPacket.Payload payload, int timeout) {
		return exchange(TYPE_POST, funCode, payload, true, timeout);
	}

	/**
	 * 未连接、未登录、写入失败或超时时状态为 1
	 */
	@SuppressWarnings("unchecked")
	private <T> CallbackData<T> exchange(byte packetType, byte funCode, DataPacket.Payload payload, boolean needLogin, int timeout) {
		CallbackData<T> cd = new CallbackData<T>();
		if (!isConnected() || (needLogin && !isLoggedIn())) {
			return cd;
		}
		DataPacket packet = buildDataPacket(packetType, funCode, payload);
		// The header sequence is a byte and widens with its sign, so sequences 128 to 255 are
		// registered as negative numbers; for example, 200 becomes -56. The receive path must key
		// replies the same way.
		int sequence = packet.header.sequence;
		responseQueue.addSendPack(sequence);
		// Copies only up to the limit, since the backing array may be longer than the frame; this
		// needs the buffer to be backed by an array and to start at position 0.
		byte[] frame = new byte[packet.buffer.limit()];
		System.arraycopy(packet.buffer.array(), 0, frame, 0, frame.length);
		if (!write(frame)) {
			responseQueue.peek(sequence);
			return cd;
		}
		DataPacket response = awaitResponse(responseQueue, sequence, timeout);
		if (response != null) {
			cd.setStatus(response.getStatus());
			// An unchecked cast: a wrong T is not caught here but fails with ClassCastException
			// where the caller reads the result.
			cd.setResult((T) response.getContent());
		}
		return cd;
	}
}
