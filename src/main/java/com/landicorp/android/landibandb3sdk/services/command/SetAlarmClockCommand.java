/*
 * Writes an alarm clock: the index goes in the data bundle as "index", while the
 * LDAlarmClockRecord travels as the message's obj.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;

public class SetAlarmClockCommand extends ServiceCommand<Void> {

    public static final int WHAT = 56;

    public SetAlarmClockCommand() {
        super(WHAT);
    }

    public void setIndex(int index) {
        args.putInt("index", index);
    }

    public void setRecord(LDAlarmClockRecord record) {
        argument = record;
    }
}
