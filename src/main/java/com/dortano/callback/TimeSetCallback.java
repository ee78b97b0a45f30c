package com.dortano.callback;

import java.util.Date;

public interface TimeSetCallback {
    /**
     * @param date the time the meter now keeps
     */
    void onTimeSetCmdFeedback(Date date);
}
