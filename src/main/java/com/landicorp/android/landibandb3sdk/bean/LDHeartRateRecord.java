/*
 * Turns the band's stored heart-rate bytes into records, each holding a minute-precision time
 * string and a beats-per-minute value; the static parser fills every record and the getters only
 * read what it set.
 */
package com.landicorp.android.landibandb3sdk.bean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One stored heart-rate measurement. Band bytes per record: [year - 2000][month][day][hour]
 * [minute][beats per minute].
 */
public class LDHeartRateRecord {

    private String time;
    private int heartRate;

    public static ArrayList<LDHeartRateRecord> generateRecordsFromLandiBytes(byte[] bytes) {
        ArrayList<LDHeartRateRecord> records = new ArrayList<LDHeartRateRecord>();
        // Only whole six-byte groups are read, so 13 bytes give two records and the last byte is
        // ignored; a null array throws NullPointerException here.
        for (int p = 0; p + 6 <= bytes.length; p += 6) {
            LDHeartRateRecord record = new LDHeartRateRecord();
            record.time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", 2000 + (bytes[p] & 0xFF), bytes[p + 1],
                    bytes[p + 2], bytes[p + 3], bytes[p + 4]);
            // Masked to read unsigned, so a byte of -56 stays 200 bpm.
            record.heartRate = bytes[p + 5] & 0xFF;
            records.add(record);
        }
        return records;
    }

    public String getTime() {
        return time;
    }

    public int getHeartRate() {
        return heartRate;
    }
}
