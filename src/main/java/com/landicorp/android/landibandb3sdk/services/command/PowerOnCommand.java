package com.landicorp.android.landibandb3sdk.services.command;

/**
 * Powers the card on; its answer to reset.
 */
public class PowerOnCommand extends ServiceCommand<byte[]> {

    public static final int WHAT = 45;

    public PowerOnCommand() {
        super(WHAT);
    }

    public byte[] getResult() {
        return result;
    }
}
