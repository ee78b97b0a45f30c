/*
 * Asks the service to clear the running records; the reply's Boolean is the result, read as false
 * when absent.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class ClearRunningRecordCommand extends ServiceCommand<Boolean> {

    public static final int WHAT = 6;

    public ClearRunningRecordCommand() {
        super(WHAT);
    }

    public boolean getResult() {
        return result == null ? false : result;
    }
}
