/*
 * Runnable that ReceiveMapThread posts to the main handler. It passes the checked GPS reply and
 * its status code to the original callback, skipping a null callback.
 */
package com.zalvelio.sportwatch.ble;

final class CallbackPoster implements Runnable {
    private final ReceiveMapThread task;

    CallbackPoster(ReceiveMapThread task) {
        super();
        this.task = task;
    }

    public final void run() {
        if (task.parent.callback != null) {
            task.parent.callback.onCallback(task.code, task.reply);
        }
    }
}
