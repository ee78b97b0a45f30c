package com.dortano.callback;

public interface ModifyCodeCallback {
    /**
     * @param code the strip code the meter now uses
     */
    void onModifyCodeCmdFeedback(byte code);
}
