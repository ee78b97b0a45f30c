/*
 * Reads the history sleep record at the index sent as "index"; the reply's obj is the
 * LDSleepRecord result, null without a reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;

public class GetHistorySleepRecordCommand extends ServiceCommand<LDSleepRecord> {

    public static final int WHAT = 30;

    public GetHistorySleepRecordCommand() {
        super(WHAT);
    }

    public void setIndex(int index) {
        args.putInt("index", index);
    }

    public LDSleepRecord getResult() {
        return result;
    }
}
