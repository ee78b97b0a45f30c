/*
 * Keeps one DeviceClient per process, created on first request.
 */
package com.pelrerex.sdk.c;

import android.content.Context;

import com.pelrerex.sdk.DeviceClient;

/**
 * DeviceClient under the name the SDK's callers use.
 */
public class HeartBreathClient extends DeviceClient {
	private static HeartBreathClient instance;

	private HeartBreathClient(Context context) {
		super(context);
	}

	public static synchronized HeartBreathClient getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so the singleton keeps no Activity alive; later calls
			// ignore their context argument.
			instance = new HeartBreathClient(context.getApplicationContext());
		}
		return instance;
	}
}
