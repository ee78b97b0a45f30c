/*
 * Stores the bound thermometer's address and name in private shared preferences, so the choice
 * survives restarts. There is one instance per process, built from the application context so that
 * it holds no activity.
 */
package com.wellarix.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellarix.model.SmartDeviceInfo;

/**
 * Remembers the thermometer the user bound, across runs.
 */
public class BoundDeviceManager {

	/** No thermometer bound yet: scan for one. */
	public static final int STATE_UNBOUND = 1;
	/** A thermometer is bound: scan for that one. */
	public static final int STATE_BOUND = 2;

	private static final String PREFS = "wellarix_bound_device";
	private static final String KEY_ADDRESS = "device_address";
	private static final String KEY_NAME = "device_name";

	private static BoundDeviceManager instance;

	private final SharedPreferences prefs;

	private BoundDeviceManager(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized BoundDeviceManager getInstance(Context context) {
		if (instance == null) {
			instance = new BoundDeviceManager(context);
		}
		return instance;
	}

	/**
	 * Only the stored address decides: a missing or empty address means unbound, whatever the name
	 * holds.
	 */
	public int checkBoundState(Context context) {
		return TextUtils.isEmpty(prefs.getString(KEY_ADDRESS, null)) ? STATE_UNBOUND : STATE_BOUND;
	}

	/**
	 * Always returns a new object; both of its fields are null when nothing is stored.
	 */
	public SmartDeviceInfo getBoundedSmartDevice() {
		SmartDeviceInfo device = new SmartDeviceInfo();
		device.setDeviceAddress(prefs.getString(KEY_ADDRESS, null));
		device.setDeviceName(prefs.getString(KEY_NAME, null));
		return device;
	}

	public void setBoundedSmartDevice(SmartDeviceInfo device) {
		// apply writes to disk in the background. A null address is stored as absent, so the
		// device then counts as unbound.
		prefs.edit().putString(KEY_ADDRESS, device.getDeviceAddress()).putString(KEY_NAME, device.getDeviceName())
				.apply();
	}
}
