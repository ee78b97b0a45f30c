package com.zalvelio.sportwatch.ble.action.gps.entity;

/**
 * One kilometre check-in of a GPS track: which kilometre, and the seconds since the start.
 */
public class GpsCheckinRecord {

    private final int kilometre;

    private final int seconds;

    public GpsCheckinRecord(int kilometre, int seconds) {
        this.kilometre = kilometre;
        this.seconds = seconds;
    }

    public int getKilometre() {
        return kilometre;
    }

    public int getSeconds() {
        return seconds;
    }
}
