/*
 * Submits a TimeSyncTask carrying the set-time flag and callback to TaskExecutor, then returns
 * true at once, whatever the task later does.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.util.TaskExecutor;
import com.zalvelio.sportwatch.ble.callback.SyncCallback;

public class WatchTimeSync {

	public static boolean syncTime(final boolean isSetTime,final SyncCallback callback) {
	    final TimeSyncTask task = new TimeSyncTask(isSetTime, callback);
	    TaskExecutor.getInstance().execute(task);
		return true;
	}
}
