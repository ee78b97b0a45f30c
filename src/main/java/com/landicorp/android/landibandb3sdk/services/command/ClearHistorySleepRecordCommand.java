/*
 * Asks the service to clear the history sleep record at the index sent as "index" in the request
 * data.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class ClearHistorySleepRecordCommand extends ServiceCommand<Void> {

    public static final int WHAT = 4;

    public ClearHistorySleepRecordCommand() {
        super(WHAT);
    }

    public void setIndex(int index) {
        args.putInt("index", index);
    }
}
