package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the GPS files: "RGS". The watch answers with one notification "GS" + file name per file and
 * ends with "GSEND".
 */
public class GpsSummaryAction extends BaseAction<List<GpsFileInfo>> {

    private final List<GpsFileInfo> files = new ArrayList<GpsFileInfo>();

    public static GpsSummaryAction newInstance() {
        return new GpsSummaryAction();
    }

    @Override
    protected String getCommand() {
        return "RGS";
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        if ("GSEND".equals(reply)) {
            return finish(true, files);
        }
        if (!reply.startsWith("GS") || reply.length() == 2) {
            return finish(false, null);
        }
        files.add(new GpsFileInfo(reply.substring(2)));
        return false;
    }
}
