/*
 * Stand-in for the iCare band SDK (com.icaretech.band), which no registry reached here serves.
 * The band's activity figures: steps today, calories, distance.
 */
package com.icaretech.band.model;

public class SportBean {
    private final int crtSteps;
    private final int calorie;
    private final int distance;

    public SportBean(int crtSteps, int calorie, int distance) {
        this.crtSteps = crtSteps;
        this.calorie = calorie;
        this.distance = distance;
    }

    public int getCrtSteps() {
        return crtSteps;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getDistance() {
        return distance;
    }
}
