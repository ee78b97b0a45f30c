/*
 * Asks the service to disconnect the band; no result is read.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class DisconnectDeviceCommand extends ServiceCommand<Void> {

    public static final int WHAT = 10;

    public DisconnectDeviceCommand() {
        super(WHAT);
    }
}
