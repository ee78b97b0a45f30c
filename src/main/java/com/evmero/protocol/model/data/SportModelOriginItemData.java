/*
 * A per-minute sport record is filled once by an eleven-argument constructor and has no setters.
 * Getters cover date, startTime, the two step counters, rate, distance, speed and energy, and
 * toString prints all eleven fields in declaration order.
 */
package com.evmero.protocol.model.data;

/**
 * One minute of a sport-mode session: step counter at its start and end, heart rate, distance,
 * speed and energy, with the checksums of the item and of its session.
 */
public class SportModelOriginItemData {

    private String date;

    private DateBean startTime;

    /**
     * Step counter at the minute's start; stepEnd minus stepStart gives that minute's steps, so
     * 1200 and 1290 give 90.
     */
    private int stepStart;

    private int stepEnd;

    /**
     * Stored as an int flag rather than a boolean; toString prints the raw number.
     */
    private int isMaxSpeed;

    private int rate;

    /**
     * Distance and energy are ints here, unlike the double totals in SportModelOriginHeadData.
     */
    private int sportSumDis;

    private int speed;

    private int sportSumHot;

    private int itemCrc;

    /**
     * Checksum of the session this minute belongs to, kept beside itemCrc for the item itself.
     */
    private int headCrc;

    public SportModelOriginItemData(String date, DateBean startTime, int stepStart, int stepEnd, int isMaxSpeed, int rate, int sportSumDis, int speed, int sportSumHot, int itemCrc, int headCrc) {
        this.date = date;
        this.startTime = startTime;
        this.stepStart = stepStart;
        this.stepEnd = stepEnd;
        this.isMaxSpeed = isMaxSpeed;
        this.rate = rate;
        this.sportSumDis = sportSumDis;
        this.speed = speed;
        this.sportSumHot = sportSumHot;
        this.itemCrc = itemCrc;
        this.headCrc = headCrc;
    }

    public String getDate() {
        return date;
    }

    public DateBean getStartTime() {
        return startTime;
    }

    public int getStepStart() {
        return stepStart;
    }

    public int getStepEnd() {
        return stepEnd;
    }

    public int getRate() {
        return rate;
    }

    public int getSportSumDis() {
        return sportSumDis;
    }

    public int getSpeed() {
        return speed;
    }

    public int getSportSumHot() {
        return sportSumHot;
    }

    @Override
    public String toString() {
        return "SportModelOriginItemData{" +
                "date=" + date +
                ", startTime=" + startTime +
                ", stepStart=" + stepStart +
                ", stepEnd=" + stepEnd +
                ", isMaxSpeed=" + isMaxSpeed +
                ", rate=" + rate +
                ", sportSumDis=" + sportSumDis +
                ", speed=" + speed +
                ", sportSumHot=" + sportSumHot +
                ", itemCrc=" + itemCrc +
                ", headCrc=" + headCrc +
                '}';
    }
}
