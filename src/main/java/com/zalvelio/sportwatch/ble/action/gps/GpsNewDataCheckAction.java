package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.BaseAction;

/**
 * Asks for unread GPS data: "CGN", answered by "GN1" (new data) or "GN0".
 */
public class GpsNewDataCheckAction extends BaseAction<Boolean> {

    public static GpsNewDataCheckAction newInstance() {
        return new GpsNewDataCheckAction();
    }

    @Override
    protected String getCommand() {
        return "CGN";
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        return finish(reply.startsWith("GN"), "GN1".equals(reply));
    }
}
