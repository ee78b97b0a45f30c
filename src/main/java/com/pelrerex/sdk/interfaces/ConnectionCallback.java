/*
 * GattDeviceManager implements this, passes itself as master, and feeds handleData from each
 * notification.
 */
package com.pelrerex.sdk.interfaces;

import com.pelrerex.sdk.manager.CONNECTION_STATE;

/**
 * 连接层回调：连接状态与收到的数据，getMaster 为该连接所属的设备
 */
public interface ConnectionCallback {
	void onStateChanged(Device2 master, CONNECTION_STATE state);

	void handleData(byte[] data);

	Device2 getMaster();
}
