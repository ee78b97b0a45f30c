/*
 * Parses one day of band step data into a date and per-hour walking and running counts.
 * generateFromLandiBytes must run before the getters, which otherwise return 0 and a null list.
 */
package com.landicorp.android.landibandb3sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of steps as the band keeps it. Band bytes: [year - 2000][month][day of month][item
 * count], then per hour of activity [hour][walking steps, 2 bytes][running steps, 2 bytes],
 * big-endian.
 */
public class LDSportRecord {

    public static class LDSportRecordItem {
        private final int hour;
        private final int walkSteps;
        private final int runSteps;

        LDSportRecordItem(int hour, int walkSteps, int runSteps) {
            this.hour = hour;
            this.walkSteps = walkSteps;
            this.runSteps = runSteps;
        }

        public int getHour() {
            return hour;
        }

        public int getWalkSteps() {
            return walkSteps;
        }

        public int getRunSteps() {
            return runSteps;
        }
    }

    private int year;
    private int month;
    private int dayOfMonth;
    private List<LDSportRecordItem> sportRecordItems;

    public void generateFromLandiBytes(byte[] bytes) {
        year = 2000 + (bytes[0] & 0xFF);
        month = bytes[1] & 0xFF;
        dayOfMonth = bytes[2] & 0xFF;
        int count = bytes[3] & 0xFF;
        // Each hour item is five bytes after a four-byte header: count 3 needs 4 + 15 = 19 bytes.
        // Extra bytes are ignored, and fewer than four bytes throw before this check.
        if (bytes.length < 4 + count * 5) {
            throw new IllegalArgumentException("sport record too short");
        }
        List<LDSportRecordItem> items = new ArrayList<LDSportRecordItem>(count);
        for (int i = 0; i < count; i++) {
            int p = 4 + i * 5;
            // Two-byte big-endian counts, masked to 0 to 65535: bytes 01 F4 give 500 steps.
            items.add(new LDSportRecordItem(bytes[p] & 0xFF, ((bytes[p + 1] & 0xFF) << 8) | (bytes[p + 2] & 0xFF),
                    ((bytes[p + 3] & 0xFF) << 8) | (bytes[p + 4] & 0xFF)));
        }
        // Items replace the list only after all were built; the date fields were set before the
        // length check, so a too-short record still changes them.
        sportRecordItems = items;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public List<LDSportRecordItem> getSportRecordItems() {
        return sportRecordItems;
    }
}
