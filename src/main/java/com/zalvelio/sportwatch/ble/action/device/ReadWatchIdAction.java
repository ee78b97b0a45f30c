/*
 * Builds the watch-name read; the first notification alone completes it.
 */
package com.zalvelio.sportwatch.ble.action.device;

import com.zalvelio.sportwatch.ble.action.BaseAction;

/**
 * Reads the watch name: "RID", answered by "ID" + name.
 */
public class ReadWatchIdAction extends BaseAction<String> {

    @Override
    protected String getCommand() {
        return "RID";
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        // A bare "ID" with no name fails, and the result is then null.
        boolean ok = reply.startsWith("ID") && reply.length() > 2;
        return finish(ok, ok ? reply.substring(2) : null);
    }
}
