package com.zalvelio.sportwatch.ble.action.device;

import com.zalvelio.sportwatch.ble.action.BaseAction;

/**
 * Clears the pairing code: "CMC", answered by "CMCOK", which is also the result.
 */
public class ClearMatchCodeAction extends BaseAction<String> {

    @Override
    protected String getCommand() {
        return "CMC";
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        return finish("CMCOK".equals(reply), reply);
    }
}
