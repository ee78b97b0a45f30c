/*
 * Sends the data and its index together in the request bundle; the reply's Integer obj is the
 * result, read as -1 when the service gave none.
 */
package com.landicorp.android.landibandb3sdk.services.command;

/**
 * Writes data into the EMV input at index.
 */
public class SendBytesWithIndexCommand extends ServiceCommand<Integer> {

    public static final int WHAT = 55;

    public SendBytesWithIndexCommand() {
        super(WHAT);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }

    public void setIndex(int index) {
        args.putInt("index", index);
    }

    public int getResult() {
        return result == null ? -1 : result;
    }
}
