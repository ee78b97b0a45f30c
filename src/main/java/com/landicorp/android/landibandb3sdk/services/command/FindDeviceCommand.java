/*
 * Sends the given bytes under "data" with the request; the command reads no result from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class FindDeviceCommand extends ServiceCommand<Void> {

    public static final int WHAT = 12;

    public FindDeviceCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }
}
