/*
 * Reads the stored personal info as an LDPersonalInfo from the reply's obj, or null without a
 * reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;

public class GetPersonalInfoCommand extends ServiceCommand<LDPersonalInfo> {

    public static final int WHAT = 35;

    public GetPersonalInfoCommand() {
        super(WHAT);
    }

    public LDPersonalInfo getResult() {
        return result;
    }
}
