/*
 * Handler on a given Looper that calls stopScan3 on its BluetoothLeSearcher for every message it
 * handles, whatever the message's what or contents.
 */
package com.zalvelio.sportwatch.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ManagerHandler extends Handler {

	final BluetoothLeSearcher manager;

	ManagerHandler(BluetoothLeSearcher manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		this.manager.stopScan3();
	}
}
