/*
 * Matches replies to requests by sequence number. The sender registers the number, the receive
 * path offers replies, and the waiting sender polls with peek. Nothing here blocks; any waiting is
 * done by the caller.
 */
package com.pelrerex.sdk.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 应答包队列：发送时登记序号，只接收已登记序号的应答，按序号取出
 */
public class DataPackBlockingQueue<T> {
	private final Map<Integer, T> responses = new HashMap<Integer, T>();

	public synchronized void addSendPack(int sequence) {
		// Registering the same number again drops any reply still stored for it.
		responses.put(sequence, null);
	}

	/**
	 * 未登记序号的应答被丢弃
	 */
	public synchronized boolean offer(T pack, int sequence) {
		if (!responses.containsKey(sequence)) {
			return false;
		}
		responses.put(sequence, pack);
		return true;
	}

	/**
	 * 取出该序号的应答，尚未收到时返回 null
	 */
	public synchronized T peek(int sequence) {
		T pack = responses.get(sequence);
		// A null result leaves the entry registered, so a reply can still arrive later; only a
		// delivered reply removes it.
		if (pack != null) {
			responses.remove(sequence);
		}
		return pack;
	}
}
