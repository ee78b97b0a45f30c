/*
 * Asks the watch how many points a GPS track file holds and returns that count wrapped with the
 * file as a GpsLocusFile. getCommand builds the request from the file name and the check-in flag.
 * onReceive parses one text reply and succeeds only for "GC" followed by a parsable integer.
 */
package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsFileInfo;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsLocusFile;

/**
 * Reads the size of a GPS file: "RGC" + file name + 1/0 (check-in watch), answered by "GC" +
 * number of points.
 */
public class GpsCountAction extends BaseAction<GpsLocusFile> {

    private final GpsFileInfo info;

    private final boolean checkin;

    private GpsCountAction(GpsFileInfo info, boolean checkin) {
        this.info = info;
        this.checkin = checkin;
    }

    public static GpsCountAction newInstance(GpsFileInfo info, boolean isCheckinSync) {
        return new GpsCountAction(info, isCheckinSync);
    }

    @Override
    protected String getCommand() {
        return "RGC" + info.getFileName() + (checkin ? "1" : "0");
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        if (!reply.startsWith("GC")) {
            return finish(false, null);
        }
        try {
            // For "GC120" the substring is "120", giving a file of 120 points. A bare "GC" parses
            // the empty string, throws, and finishes with failure.
            return finish(true, new GpsLocusFile(info, Integer.parseInt(reply.substring(2))));
        } catch (NumberFormatException e) {
            return finish(false, null);
        }
    }
}
