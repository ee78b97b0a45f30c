/*
 * Sends the check-in read for one GPS file and collects each reply line as a record until the end
 * marker. The first malformed line fails the whole read.
 */
package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsCheckinRecord;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the kilometre check-ins of a GPS file: "RGK" + file name. The watch sends one "GK" +
 * kilometre + "," + seconds per check-in and ends with "GKEND".
 */
public class GpsCheckinAction extends BaseAction<List<GpsCheckinRecord>> {

    private final GpsFileInfo info;

    private final List<GpsCheckinRecord> records = new ArrayList<GpsCheckinRecord>();

    private GpsCheckinAction(GpsFileInfo info) {
        this.info = info;
    }

    public static GpsCheckinAction newInstance(GpsFileInfo info) {
        return new GpsCheckinAction(info);
    }

    @Override
    protected String getCommand() {
        return "RGK" + info.getFileName();
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        if ("GKEND".equals(reply)) {
            return finish(true, records);
        }
        // The text after "GK" is split on commas: "GK3,1045" gives ["3","1045"], kilometre 3 at
        // 1045 seconds.
        String[] parts = reply.length() > 2 ? reply.substring(2).split(",") : new String[0];
        // Any part count other than two fails, e.g. "GK3" or "GK3,1,2".
        if (!reply.startsWith("GK") || parts.length != 2) {
            return finish(false, null);
        }
        try {
            records.add(new GpsCheckinRecord(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
        } catch (NumberFormatException e) {
            return finish(false, null);
        }
        return false;
    }
}
