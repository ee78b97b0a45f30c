/*
 * Reads the step length as an LDStepSize taken from the reply's obj, or null without a reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDStepSize;

public class GetStepLengthCommand extends ServiceCommand<LDStepSize> {

    public static final int WHAT = 42;

    public GetStepLengthCommand() {
        super(WHAT);
    }

    public LDStepSize getResult() {
        return result;
    }
}
