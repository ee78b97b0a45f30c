/*
 * Builds the watch-type read and parses its single-notification reply into a DeviceTypeStatus.
 */
package com.zalvelio.sportwatch.ble.action.device;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.entity.DeviceTypeStatus;

/**
 * Reads the watch type: "RDS", answered by "DS" + type digit.
 */
public class DeviceStatusAction extends BaseAction<DeviceTypeStatus> {

    @Override
    protected String getCommand() {
        return "RDS";
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        // The reply needs at least three characters with a digit third; anything else fails the
        // read.
        if (!reply.startsWith("DS") || reply.length() < 3 || !Character.isDigit(reply.charAt(2))) {
            return finish(false, null);
        }
        // Only the first digit counts: "DS12" gives type 1.
        return finish(true, new DeviceTypeStatus(reply.charAt(2) - '0'));
    }
}
