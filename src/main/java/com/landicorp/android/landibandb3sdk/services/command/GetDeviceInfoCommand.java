/*
 * Reads the band's device info as an LDDeviceInfo taken from the reply's obj, or null without a
 * reply.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import com.landicorp.android.landibandb3sdk.bean.LDDeviceInfo;

public class GetDeviceInfoCommand extends ServiceCommand<LDDeviceInfo> {

    public static final int WHAT = 25;

    public GetDeviceInfoCommand() {
        super(WHAT);
    }

    public LDDeviceInfo getResult() {
        return result;
    }
}
