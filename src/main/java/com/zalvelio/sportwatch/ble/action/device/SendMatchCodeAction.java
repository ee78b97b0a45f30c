/*
 * Builds the pairing-code read; a single notification completes it.
 */
package com.zalvelio.sportwatch.ble.action.device;

import com.zalvelio.sportwatch.ble.action.BaseAction;

/**
 * Reads the pairing code: "RMC", answered by "MC" + code.
 */
public class SendMatchCodeAction extends BaseAction<String> {

    @Override
    protected String getCommand() {
        return "RMC";
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        // A bare "MC" fails with a null result; "MC1234" yields "1234".
        boolean ok = reply.startsWith("MC") && reply.length() > 2;
        return finish(ok, ok ? reply.substring(2) : null);
    }
}
