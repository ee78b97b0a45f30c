/*
 * A session summary is filled by a fifteen-argument constructor; only averRate and oxsporttimes
 * can be changed afterwards through setters. Getters cover date, the two times, steps, seconds,
 * distance, energy, crc, averRate and oxsporttimes. toString prints all fifteen fields in
 * declaration order, including the speed and step-frequency fields.
 */
package com.evmero.protocol.model.data;

/**
 * Summary of one sport-mode session: times, steps, seconds, distance (km), energy (kcal), speeds,
 * step frequencies, average heart rate and seconds at aerobic rate.
 */
public class SportModelOriginHeadData {

    private String date;

    private DateBean startTime;

    private DateBean stopTime;

    private int sportSumStep;

    private int sportTimes;

    private int sportMaxSpeed;

    /**
     * Distance and energy are doubles here, while SportModelOriginItemData keeps its per-minute
     * sportSumDis and sportSumHot as ints.
     */
    private double sportSumDis;

    private double sportSumHot;

    private int sportMaxStepFre;

    /**
     * Checksum of this session; SportModelOriginItemData carries a headCrc holding the session
     * checksum for each minute.
     */
    private int crc;

    /**
     * sportAverStepFre and sportAverStepFren are two distinct fields with near-identical names;
     * the constructor assigns each from its own parameter, so argument order matters.
     */
    private int sportAverStepFre;

    private int sportAverSpeed;

    private int sportAverStepFren;

    private int averRate;

    private int oxsporttimes;

    public SportModelOriginHeadData(String date, DateBean startTime, DateBean stopTime, int sportSumStep, int sportTimes, int sportMaxSpeed, double sportSumDis, double sportSumHot, int sportMaxStepFre, int crc, int sportAverStepFre, int sportAverSpeed, int sportAverStepFren, int averRate, int oxsporttimes) {
        this.date = date;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.sportSumStep = sportSumStep;
        this.sportTimes = sportTimes;
        this.sportMaxSpeed = sportMaxSpeed;
        this.sportSumDis = sportSumDis;
        this.sportSumHot = sportSumHot;
        this.sportMaxStepFre = sportMaxStepFre;
        this.crc = crc;
        this.sportAverStepFre = sportAverStepFre;
        this.sportAverSpeed = sportAverSpeed;
        this.sportAverStepFren = sportAverStepFren;
        this.averRate = averRate;
        this.oxsporttimes = oxsporttimes;
    }

    public String getDate() {
        return date;
    }

    public DateBean getStartTime() {
        return startTime;
    }

    public DateBean getStopTime() {
        return stopTime;
    }

    public int getSportSumStep() {
        return sportSumStep;
    }

    public int getSportTimes() {
        return sportTimes;
    }

    public double getSportSumDis() {
        return sportSumDis;
    }

    public double getSportSumHot() {
        return sportSumHot;
    }

    public int getCrc() {
        return crc;
    }

    public int getAverRate() {
        return averRate;
    }

    public int getOxsporttimes() {
        return oxsporttimes;
    }

    /**
     * averRate and oxsporttimes are the only fields with setters, so they can be updated after
     * construction while everything else stays as built.
     */
    public void setAverRate(int averRate) {
        this.averRate = averRate;
    }

    public void setOxsporttimes(int oxsporttimes) {
        this.oxsporttimes = oxsporttimes;
    }

    /**
     * Prints every field in declaration order; the DateBean times go through string concatenation,
     * so a null time prints as null.
     */
    @Override
    public String toString() {
        return "SportModelOriginHeadData{" +
                "date=" + date +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", sportSumStep=" + sportSumStep +
                ", sportTimes=" + sportTimes +
                ", sportMaxSpeed=" + sportMaxSpeed +
                ", sportSumDis=" + sportSumDis +
                ", sportSumHot=" + sportSumHot +
                ", sportMaxStepFre=" + sportMaxStepFre +
                ", crc=" + crc +
                ", sportAverStepFre=" + sportAverStepFre +
                ", sportAverSpeed=" + sportAverSpeed +
                ", sportAverStepFren=" + sportAverStepFren +
                ", averRate=" + averRate +
                ", oxsporttimes=" + oxsporttimes +
                '}';
    }
}
