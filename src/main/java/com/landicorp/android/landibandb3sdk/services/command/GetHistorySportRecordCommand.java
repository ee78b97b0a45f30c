/*
 * Reads the history sport record at the index sent as "index"; the reply's obj is the
 * LDSportRecord result, null without a reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;

public class GetHistorySportRecordCommand extends ServiceCommand<LDSportRecord> {

    public static final int WHAT = 31;

    public GetHistorySportRecordCommand() {
        super(WHAT);
    }

    public void setIndex(int index) {
        args.putInt("index", index);
    }

    public LDSportRecord getResult() {
        return result;
    }
}
