/*
 * Reads the reminder settings as raw bytes from the reply's obj; null without a reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class GetRemindCommand extends ServiceCommand<byte[]> {

    public static final int WHAT = 36;

    public GetRemindCommand() {
        super(WHAT);
    }

    public byte[] getResult() {
        return result;
    }
}
