/*
 * Runnable posted by StateCallbackAdapter: a true flag starts the searcher's scan, and a false
 * flag posts search result -2 with null data.
 */
package com.zalvelio.sportwatch.ble;

final class StateNotifier implements Runnable {

	final StateCallbackAdapter owner;
	final boolean isBLEOpen;

	StateNotifier(StateCallbackAdapter owner, boolean flag) {
		this.owner = owner;
		isBLEOpen = flag;
	}

	@Override
	public final void run() {
		if (isBLEOpen) {
			this.owner.manager.startScan();
		} else {
			this.owner.manager.postSearchResult(-2, null);
		}
	}
}
