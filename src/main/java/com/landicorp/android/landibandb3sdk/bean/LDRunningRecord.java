/*
 * Parses the band's running-mode log into 17-byte records: a start time formatted as a
 * minute-precision string, then duration, steps and distance read by a shared big-endian helper.
 */
package com.landicorp.android.landibandb3sdk.bean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One run recorded in running mode. Band bytes per record: [year - 2000][month][day][hour]
 * [minute][seconds, 4 bytes][steps, 4 bytes][metres, 4 bytes], numbers big-endian.
 */
public class LDRunningRecord {

    private String startTime;
    private int seconds;
    private int steps;
    private int distance;

    /**
     * The records in the bytes; empty for null.
     */
    public static ArrayList<LDRunningRecord> parseRecordList(byte[] bytes) {
        ArrayList<LDRunningRecord> records = new ArrayList<LDRunningRecord>();
        // The null check sits in the loop condition, so null yields an empty list; only full
        // groups are read, so 40 bytes give two records and the last 6 are ignored.
        for (int p = 0; bytes != null && p + 17 <= bytes.length; p += 17) {
            LDRunningRecord record = new LDRunningRecord();
            // Only the year byte is masked; month to minute are passed as signed bytes.
            record.startTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", 2000 + (bytes[p] & 0xFF),
                    bytes[p + 1], bytes[p + 2], bytes[p + 3], bytes[p + 4]);
            record.seconds = readInt(bytes, p + 5);
            record.steps = readInt(bytes, p + 9);
            record.distance = readInt(bytes, p + 13);
            records.add(record);
        }
        return records;
    }

    /**
     * Big-endian: bytes 00 00 01 2C give 300, and a first byte of 0x80 or more makes the result
     * negative.
     */
    private static int readInt(byte[] bytes, int p) {
        return ((bytes[p] & 0xFF) << 24) | ((bytes[p + 1] & 0xFF) << 16) | ((bytes[p + 2] & 0xFF) << 8) | (bytes[p + 3] & 0xFF);
    }

    public String getStartTime() {
        return startTime;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getSteps() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }
}
