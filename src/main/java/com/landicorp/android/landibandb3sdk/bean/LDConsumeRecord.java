/*
 * Parses a run of back-to-back payment records into objects. Each record is 11 fixed bytes
 * followed by a merchant name of variable length.
 */
package com.landicorp.android.landibandb3sdk.bean;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One payment made with the band. Band bytes per record: [year - 2000][month][day][hour][minute]
 * [second][amount in cents, 4 bytes big-endian][merchant length][merchant, UTF-8].
 */
public class LDConsumeRecord {

    private String time;
    private long amount;
    private String merchant;

    public static List<LDConsumeRecord> generateRecordsFromLandiBytes(byte[] bytes) {
        List<LDConsumeRecord> records = new ArrayList<LDConsumeRecord>();
        int p = 0;
        // Loops while a fixed part fits. A record whose merchant name runs past the end stops
        // parsing, and that partial record is discarded.
        while (p + 11 <= bytes.length) {
            LDConsumeRecord record = new LDConsumeRecord();
            // Only the year byte is read unsigned; month through second are formatted as the raw
            // byte values.
            record.time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", 2000 + (bytes[p] & 0xFF),
                    bytes[p + 1], bytes[p + 2], bytes[p + 3], bytes[p + 4], bytes[p + 5]);
            // The first byte is widened to long before shifting, so amounts of 2^31 cents or more
            // stay positive. Example: 00 00 01 F4 gives 500 cents.
            record.amount = ((bytes[p + 6] & 0xFFL) << 24) | ((bytes[p + 7] & 0xFF) << 16)
                    | ((bytes[p + 8] & 0xFF) << 8) | (bytes[p + 9] & 0xFF);
            int length = bytes[p + 10] & 0xFF;
            if (p + 11 + length > bytes.length) {
                break;
            }
            record.merchant = new String(bytes, p + 11, length, Charset.forName("UTF-8"));
            records.add(record);
            // Moves past the 11 fixed bytes and the name to the next record.
            p += 11 + length;
        }
        return records;
    }

    public String getTime() {
        return time;
    }

    public long getAmount() {
        return amount;
    }

    public String getMerchant() {
        return merchant;
    }
}
