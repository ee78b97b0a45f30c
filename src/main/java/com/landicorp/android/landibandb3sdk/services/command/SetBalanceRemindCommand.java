/*
 * Writes the balance reminder setting as raw bytes under "data"; the command reads nothing from
 * the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class SetBalanceRemindCommand extends ServiceCommand<Void> {

    public static final int WHAT = 58;

    public SetBalanceRemindCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }
}
