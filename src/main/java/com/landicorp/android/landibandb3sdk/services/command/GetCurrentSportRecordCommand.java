/*
 * Reads the current sport record; the reply's obj is taken as an LDSportRecord, so getResult is
 * null if the service did not answer.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;

public class GetCurrentSportRecordCommand extends ServiceCommand<LDSportRecord> {

    public static final int WHAT = 24;

    public GetCurrentSportRecordCommand() {
        super(WHAT);
    }

    public LDSportRecord getResult() {
        return result;
    }
}
