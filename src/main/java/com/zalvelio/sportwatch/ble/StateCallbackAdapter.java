/*
 * Receives Bluetooth state changes as a StateListener and posts each one to the searcher's
 * timeoutHandler as a StateNotifier, so the reaction runs on that handler's Looper.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.listener.StateListener;

final class StateCallbackAdapter implements StateListener {

	final BluetoothLeSearcher manager;

	StateCallbackAdapter(BluetoothLeSearcher manager) {
		this.manager = manager;
	}

	@Override
	public final void onStateChanged(boolean isOnStateChanged) {
		this.manager.timeoutHandler.post(new StateNotifier(this, isOnStateChanged));
	}
}
