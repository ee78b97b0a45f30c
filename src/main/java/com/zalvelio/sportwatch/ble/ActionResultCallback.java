/*
 * Turns a device-type reply into a queued GPS count request. A successful reply that carries a
 * DeviceTypeStatus builds a GpsCountAction for the given file info, with a flag set when the type
 * equals 1, and queues it with the caller's callback. Three cases report -1 with a null result to
 * the caller: a failed reply, a null result, or a queue that refuses the action.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.action.gps.GpsCountAction;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsFileInfo;
import com.zalvelio.sportwatch.ble.action.entity.DeviceTypeStatus;
import com.zalvelio.sportwatch.ble.callback.ResultCallback;

final class ActionResultCallback implements ResultCallback {
    private final GpsFileInfo actionResult;
    private final ResultCallback callback;

    ActionResultCallback(GpsFileInfo actionResult, ResultCallback callback) {
        this.actionResult = actionResult;
        this.callback = callback;
    }

    public final void onCallback(int status, Object result) {
        DeviceTypeStatus deviceType = (DeviceTypeStatus) result;
        if (status == 0 && deviceType != null) {
            GpsCountAction action = GpsCountAction.newInstance(actionResult, deviceType.getType() == 1);
            action.setResultCallback(callback);
            // The queued action answers the callback itself, so only a rejected add is answered
            // here.
            if (!ActionQueue.getInstance().addAction(action)) {
                callback.onCallback(-1, null);
            }
        } else {
            callback.onCallback(-1, null);
        }
    }
}
