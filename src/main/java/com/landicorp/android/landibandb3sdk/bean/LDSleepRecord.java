/*
 * Parses one night of band sleep data into a month, a day and a list of timed sleep phases.
 * generateFromLandiBytes must run before the getters, which until then return 0 and a null list.
 * Each phase item is immutable once built.
 */
package com.landicorp.android.landibandb3sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One night of sleep as the band keeps it. Band bytes: [month][day of month][item count], then per
 * item [start hour][start minute][end hour][end minute][status], status being the ordinal of
 * LDSleepStatus.
 */
public class LDSleepRecord {

    /**
     * Declaration order is the wire code: status byte 2 maps to SLEEP_STATUS_DEEP, so reordering
     * these constants changes how records parse.
     */
    public enum LDSleepStatus {
        SLEEP_STATUS_START, SLEEP_STATUS_LIGHT, SLEEP_STATUS_DEEP, SLEEP_STATUS_AWAKE, SLEEP_STATUS_END,
        SLEEP_STATUS_TAKE_OFF
    }

    public static class LDSleepRecordItem {
        private final byte startHour;
        private final byte startMinute;
        private final byte endHour;
        private final byte endMinute;
        private final LDSleepStatus sleepStatus;

        LDSleepRecordItem(byte startHour, byte startMinute, byte endHour, byte endMinute, LDSleepStatus sleepStatus) {
            this.startHour = startHour;
            this.startMinute = startMinute;
            this.endHour = endHour;
            this.endMinute = endMinute;
            this.sleepStatus = sleepStatus;
        }

        public byte getStartHour() {
            return startHour;
        }

        public byte getStartMinute() {
            return startMinute;
        }

        public byte getEndHour() {
            return endHour;
        }

        public byte getEndMinute() {
            return endMinute;
        }

        public LDSleepStatus getSleepStatus() {
            return sleepStatus;
        }
    }

    private int month;
    private int dayOfMonth;
    private List<LDSleepRecordItem> sleepRecordItems;

    public void generateFromLandiBytes(byte[] bytes) {
        month = bytes[0] & 0xFF;
        dayOfMonth = bytes[1] & 0xFF;
        int count = bytes[2] & 0xFF;
        // The length is checked against the header count before any item is read: count 2 needs 3
        // + 2 * 5 = 13 bytes. Fewer than three bytes throw ArrayIndexOutOfBoundsException before
        // this check, and extra bytes are ignored.
        if (bytes.length < 3 + count * 5) {
            throw new IllegalArgumentException("sleep record too short");
        }
        List<LDSleepRecordItem> items = new ArrayList<LDSleepRecordItem>(count);
        for (int i = 0; i < count; i++) {
            int p = 3 + i * 5;
            int status = bytes[p + 4] & 0xFF;
            // A status beyond the enum rejects the whole record rather than skipping the item.
            if (status >= LDSleepStatus.values().length) {
                throw new IllegalArgumentException("unknown sleep status " + status);
            }
            // Hours and minutes stay raw signed bytes as the band sent them.
            items.add(new LDSleepRecordItem(bytes[p], bytes[p + 1], bytes[p + 2], bytes[p + 3],
                    LDSleepStatus.values()[status]));
        }
        // The list is replaced only after every item parsed, but month and day were already
        // overwritten, so a throw leaves a new date with the old list.
        sleepRecordItems = items;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * Returns the internal list itself.
     */
    public List<LDSleepRecordItem> getSleepRecordItems() {
        return sleepRecordItems;
    }
}
