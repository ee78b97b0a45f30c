package com.zalvelio.sportwatch.ble.action.gps.entity;

/**
 * One track point in degrees; norData is false for a point the watch or the filter marks invalid.
 */
public class GpsPoint {

    private double latitude;

    private double longitude;

    private boolean norData;

    public GpsPoint() {
    }

    public GpsPoint(double latitude, double longitude, boolean norData) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.norData = norData;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isNorData() {
        return norData;
    }

    public void setNorData(boolean norData) {
        this.norData = norData;
    }
}
