package com.zalvelio.sportwatch.ble.action.device;

import com.zalvelio.sportwatch.ble.action.BaseAction;

/**
 * Reads the GPS switch: "RGO", answered by "GO1" (on) or "GO0".
 */
public class GpsOpenStatusAction extends BaseAction<Boolean> {

    @Override
    protected String getCommand() {
        return "RGO";
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        return finish(reply.startsWith("GO"), "GO1".equals(reply));
    }
}
