/*
 * Releases the searcher's waiting result thread when the pairing-code clear answers.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.callback.ResultCallback;

/**
 * Ends the searcher's pairing-code clear, whatever its outcome.
 */
final class ClearMatchCodeCallback implements ResultCallback<String> {
    private final BluetoothLeSearcher.ResultThread thread;

    ClearMatchCodeCallback(BluetoothLeSearcher.ResultThread thread) {
        this.thread = thread;
    }

    @Override
    public void onCallback(int status, String result) {
        // Status and result are ignored, so a failed clear signals too.
        thread.signal();
    }
}
