/*
 * Stand-in for the mhealth37 blood-pressure SDK (com.mhealth37.open.sdk), which no registry reached here serves.
 * A fault the monitor reported during a measurement.
 */
package com.mhealth37.open.sdk.bluetooth;

public class MeasureException extends Exception {
    public MeasureException(String message) {
        super(message);
    }
}
