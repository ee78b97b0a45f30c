/*
 * Circular byte buffer with matchLength + 1 slots that watches a stream for an end marker. One
 * slot always stays empty, so full means exactly matchLength bytes are held. write drops bytes
 * while the buffer is full. tryMatchEnd compares the held window with the marker and, on a
 * mismatch, consumes one byte so that the window slides forward.
 */
package com.pelrerex.sdk.manager;

public class RingBuffer {
	public int readPos;
	public int writePos;
	private int matchLength;
	public byte[] buffer;
	private byte[] endMarker;

	public RingBuffer(int matchLength) {
		this.matchLength = matchLength;
		buffer = new byte[matchLength + 1];
		endMarker = "$_@-".getBytes();
	}

	public void clear() {
		writePos = 0;
		readPos = 0;
		for (int i = 0, size = size(); i < size; i++) {
			buffer[i] = 0;
		}
	}

	public boolean empty() {
		return writePos == readPos;
	}

	public boolean full() {
		// With matchLength 4, size is 5, and with readPos 0 the buffer is full once writePos
		// reaches 4.
		return (writePos + 1) % size() == readPos;
	}

	public byte get(int offset) {
		return buffer[(readPos + offset) % size()];
	}

	public int read() {
		if (!empty()) {
			byte ret = buffer[readPos];
			readPos = (readPos + 1) % size();
			return ret & 0xFF;
		}
		// 0xFFFF signals empty; masking with 0xFF keeps real bytes in 0 to 255, so the two cannot
		// collide.
		return 0xFFFF;
	}

	public int size() {
		return buffer != null ? buffer.length : 0;
	}

	public boolean tryMatchEnd() {
		if (full()) {
			for (int i = 0; i < matchLength; i++) {
				if (get(i) != endMarker[i]) {
					// Dropping the oldest byte frees one slot, so the next write shifts the
					// compared window by one byte.
					read();
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public void write(byte data) {
		if (!full()) {
			buffer[writePos] = data;
			writePos = (writePos + 1) % size();
		}
	}
}
