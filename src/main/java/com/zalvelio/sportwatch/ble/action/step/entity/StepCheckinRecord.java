package com.zalvelio.sportwatch.ble.action.step.entity;

/**
 * One check-in of a step file: the time (HH:mm) and the steps counted up to it.
 */
public class StepCheckinRecord {

    private final String time;

    private final int steps;

    public StepCheckinRecord(String time, int steps) {
        this.time = time;
        this.steps = steps;
    }

    public String getTime() {
        return time;
    }

    public int getSteps() {
        return steps;
    }
}
