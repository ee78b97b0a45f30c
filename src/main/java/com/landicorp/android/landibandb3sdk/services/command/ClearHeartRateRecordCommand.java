/*
 * Asks the service to clear the heart rate records; the reply's Boolean is the result, read as
 * false when absent.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public class ClearHeartRateRecordCommand extends ServiceCommand<Boolean> {

    public static final int WHAT = 3;

    public ClearHeartRateRecordCommand() {
        super(WHAT);
    }

    public boolean getResult() {
        return result == null ? false : result;
    }
}
