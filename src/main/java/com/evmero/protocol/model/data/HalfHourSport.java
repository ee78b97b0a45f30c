/*
 * Immutable half-hour activity summary: all six fields are final and set once by the constructor,
 * so a caller builds a new instance rather than updating one.
 */
package com.evmero.protocol.model.data;

/**
 * Activity, steps, distance (km) and energy (kcal) of one half hour.
 */
public class HalfHourSport {

    private final String date;

    private final DateBean time;

    private final int sportValue;

    private final int stepValue;

    /**
     * Distance is a double so fractional kilometres survive; calValue below holds kcal the same
     * way.
     */
    private final double disValue;

    private final double calValue;

    public HalfHourSport(String date, DateBean time, int sportValue, int stepValue, double disValue, double calValue) {
        this.date = date;
        this.time = time;
        this.sportValue = sportValue;
        this.stepValue = stepValue;
        this.disValue = disValue;
        this.calValue = calValue;
    }

    public String getDate() {
        return date;
    }

    public DateBean getTime() {
        return time;
    }

    public int getSportValue() {
        return sportValue;
    }

    public int getStepValue() {
        return stepValue;
    }

    public double getDisValue() {
        return disValue;
    }

    public double getCalValue() {
        return calValue;
    }
}
