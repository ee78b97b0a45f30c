/*
 * Reads the sitting reminder settings as raw bytes from the reply's obj; null without a reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class GetSittingRemindCommand extends ServiceCommand<byte[]> {

    public static final int WHAT = 38;

    public GetSittingRemindCommand() {
        super(WHAT);
    }

    public byte[] getResult() {
        return result;
    }
}
