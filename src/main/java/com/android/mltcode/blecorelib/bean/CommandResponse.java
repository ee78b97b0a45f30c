package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.ResultMode;

/**
 * The band's answer to a command: the command id and its result.
 */
public class CommandResponse {

    private byte requestCmdId;

    private ResultMode result;

    public byte getRequestCmdId() {
        return requestCmdId;
    }

    public void setRequestCmdId(byte requestCmdId) {
        this.requestCmdId = requestCmdId;
    }

    public ResultMode getResult() {
        return result;
    }

    public void setResult(ResultMode result) {
        this.result = result;
    }
}
