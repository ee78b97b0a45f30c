package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.callback.ResultCallback;

/**
 * Ends the searcher's name read: a name read from the watch replaces the advertised one.
 */
final class ReadWatchIdCallback implements ResultCallback<String> {
    private final BluetoothLeSearcher.ResultThread thread;

    ReadWatchIdCallback(BluetoothLeSearcher.ResultThread thread) {
        this.thread = thread;
    }

    @Override
    public void onCallback(int status, String result) {
        if (status == 0 && result != null) {
            thread.watchName = result;
        }
        thread.signal();
    }
}
