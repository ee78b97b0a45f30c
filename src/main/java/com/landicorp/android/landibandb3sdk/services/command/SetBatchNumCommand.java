/*
 * Writes the batch number String under "batchNum" in the request data; the command reads nothing
 * from the reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class SetBatchNumCommand extends ServiceCommand<Void> {

    public static final int WHAT = 59;

    public SetBatchNumCommand() {
        super(WHAT);
    }

    public void setBatchNum(String batchNum) {
        args.putString("batchNum", batchNum);
    }
}
