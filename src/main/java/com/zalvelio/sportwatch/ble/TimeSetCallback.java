/*
 * Callback for TimeSyncTask's first time write. Success only wakes the task. Failure also marks
 * the task finished and reports a failed sync to the listener.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.callback.ResultCallback;

final class TimeSetCallback implements ResultCallback {
    private final TimeSyncTask task;

    TimeSetCallback(TimeSyncTask task) {
        super();
        this.task = task;
    }

    public final void onCallback(int status, Object result) {
        if (status == 0) {
            task.signal();
        } else {
            task.finished = true;
            task.signal();
            if (task.syncListener != null) {
                task.syncListener.onSyncTime(false);
            }
        }
    }
}
