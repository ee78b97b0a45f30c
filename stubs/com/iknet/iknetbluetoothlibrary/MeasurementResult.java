/*
 * Stand-in for the iknet blood-pressure SDK (com.iknet.iknetbluetoothlibrary), which no registry
 * reached here serves. One result: systolic (shrink) and diastolic pressure, pulse.
 */
package com.iknet.iknetbluetoothlibrary;

public class MeasurementResult {
    private final int checkShrink;
    private final int checkDiastole;
    private final int checkHeartRate;

    public MeasurementResult(int checkShrink, int checkDiastole, int checkHeartRate) {
        this.checkShrink = checkShrink;
        this.checkDiastole = checkDiastole;
        this.checkHeartRate = checkHeartRate;
    }

    public int getCheckShrink() {
        return checkShrink;
    }

    public int getCheckDiastole() {
        return checkDiastole;
    }

    public int getCheckHeartRate() {
        return checkHeartRate;
    }
}
