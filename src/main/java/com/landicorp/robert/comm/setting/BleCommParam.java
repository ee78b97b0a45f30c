package com.landicorp.robert.comm.setting;

/**
 * BLE link settings: connect attempts and seconds to wait for each.
 */
public class BleCommParam {

    private final int connectNum;

    private final int connectOutTime;

    public BleCommParam(int connectNum, int connectOutTime) {
        this.connectNum = connectNum;
        this.connectOutTime = connectOutTime;
    }

    public int XCP_getConnectNum() {
        return connectNum;
    }

    public int XCP_getConnectOutTime() {
        return connectOutTime;
    }
}
