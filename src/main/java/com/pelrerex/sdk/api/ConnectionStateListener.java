/*
 * Called with the device whose connection changed and its new state.
 */
package com.pelrerex.sdk.api;

import com.pelrerex.sdk.manager.CONNECTION_STATE;

/**
 * 连接状态监听
 */
public interface ConnectionStateListener {
	void onStateChanged(Device2 device, CONNECTION_STATE state);
}
