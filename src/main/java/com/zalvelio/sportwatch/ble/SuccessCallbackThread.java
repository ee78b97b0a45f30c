/*
 * Thread that sends status 0 with result true to its callback, if there is one, on the new thread
 * rather than the caller's.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.callback.ResultCallback;

final class SuccessCallbackThread extends Thread {
    private final ResultCallback callback;

    SuccessCallbackThread(ResultCallback callback) {
        super();
        this.callback = callback;
    }

    public final void run() {
        if (callback != null) {
            callback.onCallback(0, true);
        }
    }
}
