/*
 * Writes the call reminder setting as raw bytes under "data"; the command reads nothing from the
 * reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class SetCallRemindCommand extends ServiceCommand<Void> {

    public static final int WHAT = 60;

    public SetCallRemindCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }
}
