package com.zalvelio.sportwatch.ble.action.step.entity;

/**
 * Day totals the watch computed for a step file: distance in metres and energy in kcal.
 */
public class StepCountRecord {

    private final int distance;

    private final int kcal;

    public StepCountRecord(int distance, int kcal) {
        this.distance = distance;
        this.kcal = kcal;
    }

    public int getDistance() {
        return distance;
    }

    public int getKcal() {
        return kcal;
    }
}
