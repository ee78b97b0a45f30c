/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry reached here serves:
 * an error of a listening session, by the SDK's code (10118: no speech was heard).
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
