package com.dortano.callback;

public interface ClearHistoryCallback {
    /**
     * @param result 0 cleared, otherwise the meter's error code
     */
    void onCmdFeedback(int result);
}
