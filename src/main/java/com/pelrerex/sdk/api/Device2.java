/*
 * A device handle: query its connection state, add or remove DeviceCallback listeners, and
 * disconnect or release it.
 */
package com.pelrerex.sdk.api;

import com.pelrerex.sdk.interfaces.DeviceCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;

/**
 * 设备：连接状态、状态回调的注册，断开与释放
 */
public interface Device2 {
	CONNECTION_STATE getConnectionState();

	boolean isConnected();

	void registCallBack(DeviceCallback deviceCallback);

	void unRegistCallBack(DeviceCallback deviceCallback);

	void disconnect();

	void release();
}
