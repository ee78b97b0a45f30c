/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here serves.
 * Distance (km) and energy (kcal) worked out from steps, in total and split into running and
 * walking.
 */
package com.watchdata.sharkey.sdk.api.pedo.bean;

public class SportsRes {
    private final float distanceRun;
    private final float distanceWalk;
    private final int kCalRun;
    private final int kCalWalk;

    public SportsRes(float distanceRun, float distanceWalk, int kCalRun, int kCalWalk) {
        this.distanceRun = distanceRun;
        this.distanceWalk = distanceWalk;
        this.kCalRun = kCalRun;
        this.kCalWalk = kCalWalk;
    }

    public float getDistance() {
        return distanceRun + distanceWalk;
    }

    public int getkCal() {
        return kCalRun + kCalWalk;
    }

    public float getDistanceRun() {
        return distanceRun;
    }

    public float getDistanceWalk() {
        return distanceWalk;
    }

    public int getkCalRun() {
        return kCalRun;
    }

    public int getkCalWalk() {
        return kCalWalk;
    }
}
