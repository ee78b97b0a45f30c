package com.pelrerex.sdk.api;

import com.pelrerex.sdk.manager.CONNECTION_STATE;

/**
 * interfaces.DeviceCallback whose state callback takes the api.Device2 the device also is.
 */
public interface DeviceCallback extends com.pelrerex.sdk.interfaces.DeviceCallback {
	void onStateChanged(Device2 device, CONNECTION_STATE state);

	@Override
	default void onStateChanged(com.pelrerex.sdk.interfaces.Device2 device, CONNECTION_STATE state) {
		onStateChanged((Device2) device, state);
	}
}
