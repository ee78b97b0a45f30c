/*
 * Runnable that, wherever it runs, posts a TimeoutNotifier to ActionQueue's main handler, so the
 * held callback receives status -2 on that handler's thread.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.callback.ResultCallback;

final class ErrorPoster implements Runnable {
    final ResultCallback callback;

    ErrorPoster(ResultCallback callback) {
        super();
        this.callback = callback;
    }

    public final void run() {
        ActionQueue.getMainHandler().post(new TimeoutNotifier(this));
    }
}
