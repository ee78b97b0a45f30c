package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.callback.ResultCallback;

/**
 * Reports that a GPS file transfer may start. Since the watch needs no start command, run() only
 * reports success.
 */
final class GpsFileStartCallback implements Runnable {
    private final ResultCallback<Boolean> callback;

    GpsFileStartCallback(ResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.onCallback(0, true);
        }
    }
}
