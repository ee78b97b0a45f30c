package com.landicorp.android.landibandb3sdk.services.command;

/**
 * Appends data to the EMV input the next kernel operation takes.
 */
public class SendBytesCommand extends ServiceCommand<Integer> {

    public static final int WHAT = 53;

    public SendBytesCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }

    public int getResult() {
        return result == null ? -1 : result;
    }
}
