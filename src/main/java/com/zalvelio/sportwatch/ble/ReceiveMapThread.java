/*
 * Marks implausible points in a received GPS track, then posts a CallbackPoster so the callback
 * receives the same reply object. Points are looked up in the reply's map under the keys "0" up to
 * the package count minus one. A missing point gets a placeholder marked as not normal data. For
 * each normal point, the speed from the previous normal point is compared with the last accepted
 * speed.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.action.gps.entity.GpsLocusPoint;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsPoint;
import com.zalvelio.sportwatch.ble.util.GpsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ReceiveMapThread extends Thread {
    final ReceiveCallback parent;
    final GpsLocusPoint reply;
    final int code;

    ReceiveMapThread(ReceiveCallback parent, GpsLocusPoint reply, int code) {
        super();
        this.parent = parent;
        this.reply = reply;
        this.code = code;
    }

    public final void run() {
        GpsLocusPoint locusPoint = this.reply;
        double mLastSpeed = 0.0;
        List<GpsPoint> fixedList = new ArrayList<GpsPoint>();
        List<String> pkList = locusPoint.getRevicePackage();
        HashMap<String, GpsPoint> gpsMap = locusPoint.getReviceMap();
        GpsPoint pre = null;
        for (int i = 0; i < pkList.size(); i++) {
            GpsPoint gpsData = gpsMap.get(String.valueOf(i));
            // Points already marked as not normal are kept as they are and never become pre.
            if (gpsData == null || !gpsData.isNorData()) {
                if (gpsData == null) {
                    gpsData = new GpsPoint();
                    gpsData.setNorData(false);
                    // the reply's map carries the fixed track to the callback
                    gpsMap.put(String.valueOf(i), gpsData);
                }
            } else {
                double speed;
                if (i > 0) {
                    // The first normal point after index 0 has no predecessor, so it is measured
                    // against itself.
                    if (pre == null) {
                        pre = gpsData;
                    }
                    // Example: a distance of 50 gives 50 × 3.6 / 10 = 18.
                    speed = (GpsUtil.getDistance(gpsData, pre) * 3.6D) / 10.0D;
                    // a jump in speed of more than 100 marks the point as invalid
                    if (i > 1) {
                        // Example: with a last accepted speed of 10, a new speed of 150 differs by
                        // 140, so the point is marked. mLastSpeed stays at 10, and the marked
                        // point still becomes pre.
                        if (Math.abs(speed - mLastSpeed) > 100.0D) {
                            gpsData.setNorData(false);
                        } else {
                            mLastSpeed = speed;
                        }
                    }
                }
                pre = gpsData;
            }
            fixedList.add(gpsData);
        }
        ActionQueue.getMainHandler().post(new CallbackPoster(this));
    }
}
