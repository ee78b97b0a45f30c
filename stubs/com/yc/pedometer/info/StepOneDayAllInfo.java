/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * One day's activity as the band counts it, running and walking apart (distance in km, duration in
 * minutes); the day's totals are their sums.
 */
package com.yc.pedometer.info;

public class StepOneDayAllInfo {
    private final String calendar;
    private final int runSteps;
    private final float runDistance;
    private final int runCalories;
    private final int runDurationTime;
    private final int walkSteps;
    private final float walkDistance;
    private final int walkCalories;
    private final int walkDurationTime;

    public StepOneDayAllInfo(String calendar, int runSteps, float runDistance, int runCalories, int runDurationTime,
            int walkSteps, float walkDistance, int walkCalories, int walkDurationTime) {
        this.calendar = calendar;
        this.runSteps = runSteps;
        this.runDistance = runDistance;
        this.runCalories = runCalories;
        this.runDurationTime = runDurationTime;
        this.walkSteps = walkSteps;
        this.walkDistance = walkDistance;
        this.walkCalories = walkCalories;
        this.walkDurationTime = walkDurationTime;
    }

    /** The day, yyyyMMdd. */
    public String getCalendar() {
        return calendar;
    }

    public int getStep() {
        return runSteps + walkSteps;
    }

    public float getDistance() {
        return runDistance + walkDistance;
    }

    public int getCalories() {
        return runCalories + walkCalories;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public float getRunDistance() {
        return runDistance;
    }

    public int getRunCalories() {
        return runCalories;
    }

    public int getRunDurationTime() {
        return runDurationTime;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    public int getWalkCalories() {
        return walkCalories;
    }

    public int getWalkDurationTime() {
        return walkDurationTime;
    }
}
