/*
 * Wraps a callback for GPS track replies. A successful reply is checked on a new ReceiveMapThread
 * before delivery, and any other status goes straight to the wrapped callback with the reply
 * unchanged.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.action.gps.entity.GpsLocusPoint;
import com.zalvelio.sportwatch.ble.callback.ResultCallback;

final class ReceiveCallback implements ResultCallback {
    final ResultCallback callback;

    ReceiveCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public final void onCallback(int status, Object result) {
        // The cast runs before the status check, so even a failed call must pass a GpsLocusPoint
        // or null.
        GpsLocusPoint reply = (GpsLocusPoint) result;
        if (status == 0) {
            new ReceiveMapThread(this, reply, status).start();
        } else {
            callback.onCallback(status, reply);
        }
    }
}
