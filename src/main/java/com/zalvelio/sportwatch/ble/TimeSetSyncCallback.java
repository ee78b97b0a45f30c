/*
 * Callback for TimeSyncTask's last time write, which is sent when the watch time is flagged as not
 * normal. It wakes the task and tells the listener true on status 0 and false otherwise; a failure
 * also marks the task finished.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.callback.ResultCallback;

final class TimeSetSyncCallback implements ResultCallback {
    private final TimeSyncTask task;

    TimeSetSyncCallback(TimeSyncTask task) {
        super();
        this.task = task;
    }

    public final void onCallback(int status, Object result) {
        if (status == 0) {
            task.signal();
            if (task.syncListener != null) {
                task.syncListener.onSyncTime(true);
            }
        } else {
            task.finished = true;
            task.signal();
            if (task.syncListener != null) {
                task.syncListener.onSyncTime(false);
            }
        }
    }
}
