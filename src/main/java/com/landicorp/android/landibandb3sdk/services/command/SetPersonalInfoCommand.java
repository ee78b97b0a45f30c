/*
 * Service command 63 with no result; setInfo puts the LDPersonalInfo object itself into argument
 * rather than into a keyed value.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;

public class SetPersonalInfoCommand extends ServiceCommand<Void> {

    public static final int WHAT = 63;

    public SetPersonalInfoCommand() {
        super(WHAT);
    }

    public void setInfo(LDPersonalInfo info) {
        argument = info;
    }
}
