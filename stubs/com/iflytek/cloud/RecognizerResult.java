/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry reached here serves:
 * one result of a listening session, as text in the form the recognizer's result_type asks for.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
