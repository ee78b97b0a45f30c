package com.dortano.f;

import com.dortano.handler.ErrorHandler;

/**
 * Resumes what waited for a token: the action is the message that starts it again.
 */
public class ResultDispatcher {
    public static void dispatch(int action) {
        ErrorHandler.send(action);
    }
}
