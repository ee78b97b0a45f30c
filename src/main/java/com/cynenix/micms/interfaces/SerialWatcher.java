/*
 * Callback that receives each serial data frame as a byte array.
 */
package com.cynenix.micms.interfaces;

/**
 * 串口数据帧观察者
 */
public interface SerialWatcher {
	void update(byte[] data);
}
