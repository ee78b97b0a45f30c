package com.zalvelio.sportwatch.ble.action.gps.entity;

/**
 * Summary of a GPS track file: the file and the number of points it holds.
 */
public class GpsLocusFile {

    private final GpsFileInfo fileNameHolder;

    private final int pointCount;

    public GpsLocusFile(GpsFileInfo fileNameHolder, int pointCount) {
        this.fileNameHolder = fileNameHolder;
        this.pointCount = pointCount;
    }

    public GpsFileInfo getFileNameHolder() {
        return fileNameHolder;
    }

    public int getPointCount() {
        return pointCount;
    }
}
