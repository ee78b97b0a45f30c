package com.landicorp.android.landibandb3sdk.bean;

/**
 * Stride lengths in cm the band counts distance with.
 */
public class LDStepSize {

    private int walkStep;

    private int runStep;

    public int getWalkStep() {
        return walkStep;
    }

    public void setWalkStep(int walkStep) {
        this.walkStep = walkStep;
    }

    public int getRunStep() {
        return runStep;
    }

    public void setRunStep(int runStep) {
        this.runStep = runStep;
    }
}
