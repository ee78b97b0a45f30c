/*
 * Keeps one SleepDotManager instance, created on first request with the context passed at that
 * time.
 */
package com.pelrerex.sdk.core.sleepdot;

import android.content.Context;

/**
 * The sleep dot engine as the client that SleepDotManager holds.
 */
public class SleepDotClient extends SleepDotManager {
	private static SleepDotClient instance;

	private SleepDotClient(Context context) {
		super(context);
	}

	public static synchronized SleepDotClient getInstance(Context context) {
		if (instance == null) {
			instance = new SleepDotClient(context);
		}
		return instance;
	}

	@Override
	public void release() {
		// Clearing the instance after releasing makes the next getInstance build a new client.
		super.release();
		synchronized (SleepDotClient.class) {
			instance = null;
		}
	}
}
