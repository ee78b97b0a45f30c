/*
 * Immutable HRV packet: all seven fields are final and set once by the constructor, with getters
 * and no setters.
 */
package com.evmero.protocol.model.datas;

/**
 * One HRV packet: its day, time, packet numbers, ten HRV values as "a,b,..", protocol version and
 * the watch's HRV result.
 */
public class HrvOriginData {

    private final String date;

    /**
     * Resolves to the DateBean of this datas package, the subclass of model.data.DateBean, unlike
     * the data-package classes.
     */
    private final DateBean mTime;

    private final int currentPackNumber;

    /**
     * Total packets, beside currentPackNumber for this packet's own number.
     */
    private final int allCurrentPackNumber;

    /**
     * Kept as one comma-separated string rather than an array, so a caller splits it on commas
     * before using the numbers.
     */
    private final String hrvValue;

    private final int version;

    private final int hrvCalc;

    public HrvOriginData(String date, DateBean mTime, int currentPackNumber, int allCurrentPackNumber, String hrvValue,
                         int version, int hrvCalc) {
        this.date = date;
        this.mTime = mTime;
        this.currentPackNumber = currentPackNumber;
        this.allCurrentPackNumber = allCurrentPackNumber;
        this.hrvValue = hrvValue;
        this.version = version;
        this.hrvCalc = hrvCalc;
    }

    public String getDate() {
        return date;
    }

    public DateBean getmTime() {
        return mTime;
    }

    public int getCurrentPackNumber() {
        return currentPackNumber;
    }

    public int getAllCurrentPackNumber() {
        return allCurrentPackNumber;
    }

    public String getHrvValue() {
        return hrvValue;
    }

    public int getVersion() {
        return version;
    }

    public int getHrvCalc() {
        return hrvCalc;
    }
}
