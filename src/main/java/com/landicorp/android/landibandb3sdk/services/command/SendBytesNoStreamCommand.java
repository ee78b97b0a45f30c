package com.landicorp.android.landibandb3sdk.services.command;

/**
 * Replaces the EMV input the next kernel operation takes.
 */
public class SendBytesNoStreamCommand extends ServiceCommand<Integer> {

    public static final int WHAT = 54;

    public SendBytesNoStreamCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }

    public int getResult() {
        return result == null ? -1 : result;
    }
}
