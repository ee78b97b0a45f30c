/*
 * Reads the current sleep record; the reply's obj is taken as an LDSleepRecord, so getResult is
 * null if the service did not answer.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;

public class GetCurrentSleepRecordCommand extends ServiceCommand<LDSleepRecord> {

    public static final int WHAT = 23;

    public GetCurrentSleepRecordCommand() {
        super(WHAT);
    }

    public LDSleepRecord getResult() {
        return result;
    }
}
