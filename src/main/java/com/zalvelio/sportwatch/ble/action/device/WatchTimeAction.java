package com.zalvelio.sportwatch.ble.action.device;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.entity.WatchTime;

/**
 * Reads the watch clock: "RT", answered by "T" + yyyyMMddHHmmss + 1/0 (1 when the watch holds its
 * time as confirmed).
 */
public class WatchTimeAction extends BaseAction<WatchTime> {

    @Override
    protected String getCommand() {
        return "RT";
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        if (!reply.startsWith("T") || reply.length() != 16) {
            return finish(false, null);
        }
        return finish(true, new WatchTime(reply.substring(1, 15), reply.charAt(15) == '1'));
    }
}
