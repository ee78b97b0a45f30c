/*
 * Reads the alarm clock record at the index sent as "index"; the result is the reply's obj as an
 * LDAlarmClockRecord, null when no reply came.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;

public class GetAlarmClockCommand extends ServiceCommand<LDAlarmClockRecord> {

    public static final int WHAT = 15;

    public GetAlarmClockCommand() {
        super(WHAT);
    }

    public void setIndex(int index) {
        args.putInt("index", index);
    }

    public LDAlarmClockRecord getResult() {
        return result;
    }
}
