/*
 * Fans one search event out to the searcher's listeners: it copies the shared listener list under
 * its lock, then calls each listener outside that lock.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.SearchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers one search event to every listener registered on the searcher at the time it runs.
 */
final class SearchResultRunnable implements Runnable {
    private final BluetoothLeSearcher searcher;
    private final int state;
    private final BluetoothDeviceSearchResult result;

    SearchResultRunnable(BluetoothLeSearcher searcher, int state, BluetoothDeviceSearchResult result) {
        this.searcher = searcher;
        this.state = state;
        this.result = result;
    }

    @Override
    public final void run() {
        List<SearchListener> listeners;
        synchronized (searcher.callbacks) {
            // Listeners added or removed during delivery leave this copy untouched, and the lock
            // is not held while listener code runs.
            listeners = new ArrayList<SearchListener>(searcher.callbacks);
        }
        for (SearchListener listener : listeners) {
            listener.onSearch(state, result);
        }
    }
}
