package com.landicorp.robert.comm.adapter;

import com.landicorp.robert.comm.setting.BleCommParam;

/**
 * Link settings handed to openDevice; null settings mean the defaults.
 */
public class CommParameter {

    private final BleCommParam bleCommParam;

    public CommParameter(BleCommParam bleCommParam) {
        this.bleCommParam = bleCommParam;
    }

    public BleCommParam getBleCommParam() {
        return bleCommParam;
    }
}
