/*
 * Asks the service to clear the history sport record at the index sent as "index" in the request
 * data.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class ClearHistorySportRecordCommand extends ServiceCommand<Void> {

    public static final int WHAT = 5;

    public ClearHistorySportRecordCommand() {
        super(WHAT);
    }

    public void setIndex(int index) {
        args.putInt("index", index);
    }
}
