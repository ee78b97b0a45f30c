package com.dortano.callback;

public interface DateSetCallback {
    /**
     * @param result 0 set, otherwise the meter's error code
     */
    void onTimeSetCmdFeedback(int result);
}
