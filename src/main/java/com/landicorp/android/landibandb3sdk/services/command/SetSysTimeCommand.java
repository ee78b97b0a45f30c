/*
 * Service command 69 with no result; setDate passes the Date object itself through argument, not
 * as a keyed value.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import java.util.Date;

public class SetSysTimeCommand extends ServiceCommand<Void> {

    public static final int WHAT = 69;

    public SetSysTimeCommand() {
        super(WHAT);
    }

    public void setDate(Date date) {
        argument = date;
    }
}
