/*
 * Checked exception carrying a message and an error code that stays 0 unless setErrorCode is
 * called.
 */
package com.landicorp.protocol;

public class FrameException extends Exception {
    private int errorCode;

    public FrameException(String detailMessage) {
        super(detailMessage);
    }

    public FrameException() {

    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
