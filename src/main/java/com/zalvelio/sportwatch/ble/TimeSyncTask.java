/*
 * Syncs the watch clock on whatever thread runs this task. It reads the watch time, and writes the
 * phone time when the reading is flagged not normal, is a second or more off, or cannot be parsed.
 * Each BleCommands call is followed by await. The callback classes call signal, and on failure
 * they set finished and notify the listener themselves, after which run returns. A watch time
 * flagged not normal is written once more at the end, and that callback reports the outcome.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.action.entity.WatchTime;
import com.zalvelio.sportwatch.ble.callback.SyncCallback;
import com.zalvelio.sportwatch.ble.util.DateUtil;
import com.zalvelio.sportwatch.ble.util.Logger;

import java.util.Calendar;
import java.util.Date;

final class TimeSyncTask implements Runnable {
    final boolean forceSet;
    final SyncCallback syncListener;
    WatchTime timeInfo;
    private Object lock;
    private boolean signaled;
    boolean finished;

    TimeSyncTask(boolean forceSet, SyncCallback syncListener) {
        this.forceSet = forceSet;
        this.syncListener = syncListener;
        lock = new Object();
        finished = false;
    }

    /**
     * Blocks until a signal arrives, then consumes it, so the next await needs a fresh signal. An
     * interrupt is printed and await returns.
     */
    private void await() {
        try {
            synchronized (lock) {
                // a callback may signal before the wait starts; its signal is kept
                while (!signaled) {
                    lock.wait();
                }
                signaled = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    final void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }

    public final void run() {
        BleCommands.getWatchTime(new TimeReadCallback(this));
        await();
        if (finished) {
            return;
        }
        if (timeInfo != null) {
            boolean needSet = true;
            try {
                String time = timeInfo.getTime();
                // The pattern comes from DateUtil. Any parse or format failure goes to the catch
                // and forces a write.
                java.text.SimpleDateFormat sdf = DateUtil.getDateFormat("");
                Date date = sdf.parse(time);
                Calendar c = Calendar.getInstance();
                // needSet turns false only when the watch is within 1000 ms of the phone clock.
                // Example: a 999 ms gap skips the write, and a 1000 ms gap keeps it.
                if (Math.abs(c.getTimeInMillis() - date.getTime()) < 1000L) {
                    needSet = false;
                }
                Integer val = Integer.parseInt(DateUtil.getDateFormat("").format
                        (date));
                if ((!timeInfo.isTimeNor() || needSet) && (val >= 50)
                        && (val <= 60)) // 此时等待秒数

                {
                    int cnt = 60 - val + 2;// 延迟两秒
                    // Example: val 55 gives 60 − 55 + 2 = 7 one-second sleeps before the write.
                    for (int i = 0; i < cnt; i++) {
                        // The sleeps block this thread. An interrupt throws into the catch, which
                        // sets needSet to true.
                        Thread.sleep(1000L);
                    }
                }
            } catch (Exception e) {
                needSet = true;
            }
            Logger.log("needSet :" + needSet + ",timeHolder.isTimeNor() :" + timeInfo.isTimeNor());
            if (!timeInfo.isTimeNor() || needSet) {
                BleCommands.userSetTime(forceSet, new TimeSetCallback
                        (this));
                // Blocks until TimeSetCallback signals.
                await();
            }
        }
        // A failed write has set finished, and TimeSetCallback has already reported false.
        if (finished) {
            return;
        }
        if (timeInfo != null) {
            // The flag comes from the first read and is not read again. This write is not awaited,
            // and TimeSetSyncCallback reports the result.
            if (!timeInfo.isTimeNor()) {
                BleCommands.userSetTime(forceSet, new TimeSetSyncCallback(this));
            } else if (syncListener != null) {
                syncListener.onSyncTime(true);
            }
        } else if (syncListener != null) {
            syncListener.onSyncTime(false);
        }
    }
}
