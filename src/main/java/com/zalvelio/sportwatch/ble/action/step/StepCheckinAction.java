/*
 * Collects a day's step check-ins, one text reply each, into an insertion-ordered map keyed by the
 * time text. "SKEND" finishes with the whole map. Any reply that is not "SK" followed by exactly
 * two comma-separated fields, the second an integer, finishes with failure and a null result
 * instead of the entries gathered.
 */
package com.zalvelio.sportwatch.ble.action.step;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.step.entity.StepCheckinRecord;
import com.zalvelio.sportwatch.ble.action.step.entity.StepFileInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the check-ins of a step file: "RSK" + yyyyMMdd. The watch sends one "SK" + HH:mm + "," +
 * steps per check-in and ends with "SKEND". The map is keyed by the time.
 */
public class StepCheckinAction extends BaseAction<Map<String, StepCheckinRecord>> {

    private final StepFileInfo info;

    private final Map<String, StepCheckinRecord> records = new LinkedHashMap<String, StepCheckinRecord>();

    private StepCheckinAction(StepFileInfo info) {
        this.info = info;
    }

    public static StepCheckinAction newInstance(StepFileInfo info) {
        return new StepCheckinAction(info);
    }

    @Override
    protected String getCommand() {
        return "RSK" + info.getFileDate();
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        if ("SKEND".equals(reply)) {
            return finish(true, records);
        }
        // Splits only after the two-letter prefix, so "SK08:30,1200" gives ["08:30", "1200"]. A
        // bare "SK" yields no parts and fails the check below.
        String[] parts = reply.length() > 2 ? reply.substring(2).split(",") : new String[0];
        if (!reply.startsWith("SK") || parts.length != 2) {
            return finish(false, null);
        }
        try {
            // A repeated time replaces the earlier record but keeps its original position in the
            // LinkedHashMap.
            records.put(parts[0], new StepCheckinRecord(parts[0], Integer.parseInt(parts[1])));
        } catch (NumberFormatException e) {
            return finish(false, null);
        }
        return false;
    }
}
