/*
 * Stand-in for the iCare band SDK (com.icaretech.band), which no registry reached here serves.
 * One body reading: its kind (1 blood pressure, 2 heart rate, 4 SpO2, ...) and value.
 */
package com.icaretech.band.model;

public class BodyInfoBean {
    private final int bodyParID;
    private final double bodyParValues;

    public BodyInfoBean(int bodyParID, double bodyParValues) {
        this.bodyParID = bodyParID;
        this.bodyParValues = bodyParValues;
    }

    public int getBodyParID() {
        return bodyParID;
    }

    public double getBodyParValues() {
        return bodyParValues;
    }
}
