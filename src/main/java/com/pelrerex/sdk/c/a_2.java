package com.pelrerex.sdk.c;

import android.content.Context;

import com.pelrerex.sdk.DeviceClient;

/**
 * DeviceClient under the name the SDK's callers use.
 */
public class a_2 extends DeviceClient {
	private static a_2 instance;

	private a_2(Context context) {
		super(context);
	}

	public static synchronized a_2 getInstance(Context context) {
		if (instance == null) {
			instance = new a_2(context.getApplicationContext());
		}
		return instance;
	}
}
