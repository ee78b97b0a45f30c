/*
 * Bundles one day's half-hour heart-rate, sport and blood-pressure lists with the day's step
 * total, fixed at construction. Each list is stored and returned as the same reference. A change
 * made through a getter's result is therefore seen by every holder of this object.
 */
package com.evmero.protocol.model.data;

import java.util.List;

/**
 * One day of data in half hours, and the day's steps.
 */
public class DayHalfHourData {

    private final List<HalfHourRate> halfHourRateDatas;

    private final List<HalfHourSport> halfHourSportDatas;

    private final List<HalfHourBp> halfHourBps;

    /**
     * Passed in by the caller, not summed here from halfHourSportDatas, so the two can disagree if
     * the caller supplies mismatched values.
     */
    private final int allStep;

    public DayHalfHourData(List<HalfHourRate> halfHourRateDatas, List<HalfHourSport> halfHourSportDatas, List<HalfHourBp> halfHourBps, int allStep) {
        this.halfHourRateDatas = halfHourRateDatas;
        this.halfHourSportDatas = halfHourSportDatas;
        this.halfHourBps = halfHourBps;
        this.allStep = allStep;
    }

    public List<HalfHourRate> getHalfHourRateDatas() {
        return halfHourRateDatas;
    }

    public List<HalfHourSport> getHalfHourSportDatas() {
        return halfHourSportDatas;
    }

    public List<HalfHourBp> getHalfHourBps() {
        return halfHourBps;
    }

    public int getAllStep() {
        return allStep;
    }
}
