/*
 * Lets one listener object receive both request results and connection changes, unlike
 * ResultCallback.
 */
package com.pelrerex.sdk.interfaces;

import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;

/**
 * 设备的结果与连接状态回调
 */
public interface DeviceCallback {
	void onResultCallback(CallbackData callbackData);

	void onStateChanged(Device2 device, CONNECTION_STATE state);
}
