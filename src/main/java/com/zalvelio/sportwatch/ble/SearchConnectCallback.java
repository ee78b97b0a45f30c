package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.GlobalListener;

/**
 * Ends the searcher's connect step for a watch whose real name must be read: on success the
 * advertised name marks the watch as reachable, so the name read follows. The link's later close
 * reaches this callback too, when the thread may wait for the next watch, so only the first call counts.
 */
final class SearchConnectCallback implements GlobalListener {
    private final BluetoothLeSearcher.ResultThread thread;
    private boolean ended;

    SearchConnectCallback(BluetoothLeSearcher.ResultThread thread) {
        this.thread = thread;
    }

    @Override
    public void onConnect(int status, BluetoothDeviceSearchResult result) {
        if (ended) {
            return;
        }
        ended = true;
        if (status == 0) {
            thread.watchName = result.getDevice().getName();
        }
        thread.signal();
    }
}
