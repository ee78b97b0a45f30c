/*
 * First step of TimeSyncTask. A successful read stores the WatchTime on the task. A failure marks
 * the task finished and tells the listener the sync failed. In both cases the task is woken, so
 * run can continue or return.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.action.entity.WatchTime;
import com.zalvelio.sportwatch.ble.callback.ResultCallback;

final class TimeReadCallback implements ResultCallback {
    private final TimeSyncTask task;

    TimeReadCallback(TimeSyncTask task) {
        super();
        this.task = task;
    }

    public final void onCallback(int status, Object result) {
        WatchTime replyF = (WatchTime) result;
        if (status == 0) {
            task.timeInfo = replyF;
        } else {
            task.finished = true;
            task.signal();
            if (task.syncListener != null) {
                task.syncListener.onSyncTime(false);
            }
        }
        task.signal();
    }
}
