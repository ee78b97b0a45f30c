/*
 * Turns a function code and an optional body into one request frame, writes it, and waits for the
 * reply carrying the same sequence, returning that reply's status and result in a CallbackData.
 * The requestDevice overloads only fill in defaults: no body, login required and DEFAULT_TIMEOUT.
 * Replies reach frameQueue from the receive path, which must offer them under the request's
 * sequence.
 */
package com.pelrerex.sdk.manager.base;

import android.content.Context;

import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DataPackBlockingQueue;
import com.pelrerex.sdk.manager.GattDeviceManager;

/**
 * 睡眠扣的管理基类：请求帧头部命令为 2，按序号等待头部命令为 3 的应答帧。
 * needLogin 为 true 的请求在登录成功前直接失败。
 */
public abstract class BaseDeviceManager extends GattDeviceManager {
	private static final byte COMMAND_REQUEST = 2;

	protected final DataPackBlockingQueue<DataPacket> frameQueue = new DataPackBlockingQueue<DataPacket>();
	protected final String deviceName = simpleName;

	protected BaseDeviceManager(Context context) {
		super(context);
	}

	public abstract DataPacket buildDataPacket(byte command, byte funCode, DataPacket.Body body);

	protected CallbackData requestDevice(byte funCode) {
		return exchange(funCode, null, true, DEFAULT_TIMEOUT);
	}

	protected CallbackData requestDevice(byte funCode, int timeout) {
		return exchange(funCode, null, true, timeout);
	}

	protected CallbackData requestDevice(byte funCode, boolean needLogin) {
		return exchange(funCode, null, needLogin, DEFAULT_TIMEOUT);
	}

	protected CallbackData requestDevice(byte funCode, boolean needLogin, int timeout) {
		return exchange(funCode, null, needLogin, timeout);
	}

	protected CallbackData requestDevice(byte funCode, DataPacket.Body body) {
		return exchange(funCode, body, true, DEFAULT_TIMEOUT);
	}

	protected CallbackData requestDevice(byte funCode, DataPacket.Body body, int timeout) {
		return exchange(funCode, body, true, timeout);
	}

	protected CallbackData requestDevice(byte funCode, DataPacket.Body body, boolean needLogin) {
		return exchange(funCode, body, needLogin, DEFAULT_TIMEOUT);
	}

	/**
	 * 未连接、未登录、写入失败或超时时状态为 1
	 */
	private CallbackData exchange(byte funCode, DataPacket.Body body, boolean needLogin, int timeout) {
		CallbackData<Object> cd = new CallbackData<Object>();
		if (!isConnected() || (needLogin && !isLoggedIn())) {
			return cd;
		}
		// A null body becomes an empty Body, so builders never see null.
		DataPacket frame = buildDataPacket(COMMAND_REQUEST, funCode, body == null ? new DataPacket.Body() : body);
		int sequence = frame.getSequence();
		// Registered before writing, so a reply that arrives during the write is not dropped by
		// offer.
		frameQueue.addSendPack(sequence);
		if (!write(frame.toBytes())) {
			frameQueue.peek(sequence);
			return cd;
		}
		// Blocks the calling thread for up to timeout ms.
		DataPacket response = awaitResponse(frameQueue, sequence, timeout);
		if (response != null) {
			// Only a reply sets the status; on timeout the status keeps its default.
			cd.setStatus(response.getStatus());
			cd.setResult(response.getResult());
		}
		return cd;
	}
}
