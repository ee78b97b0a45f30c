/*
 * Requests the totals of one step file and parses the single text reply into a StepCountRecord.
 * The command joins the file date with the check-in flag. The reply must start with "SC" and carry
 * exactly two integer fields; anything else finishes with failure and a null result.
 */
package com.zalvelio.sportwatch.ble.action.step;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.step.entity.StepCountRecord;
import com.zalvelio.sportwatch.ble.action.step.entity.StepFileInfo;

/**
 * Reads the totals of a step file: "RSC" + yyyyMMdd + 1/0 (series watch), answered by "SC" +
 * distance in metres + "," + kcal.
 */
public class StepCountAction extends BaseAction<StepCountRecord> {

    private final StepFileInfo info;

    private final boolean checkin;

    private StepCountAction(StepFileInfo info, boolean checkin) {
        this.info = info;
        this.checkin = checkin;
    }

    public static StepCountAction newInstance(StepFileInfo info, boolean isCheckinSync) {
        return new StepCountAction(info, isCheckinSync);
    }

    @Override
    protected String getCommand() {
        return "RSC" + info.getFileDate() + (checkin ? "1" : "0");
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        // "SC5230,310" yields 5230 metres and 310 kcal. split drops trailing empty strings, so
        // "SC5230," has one part and fails.
        String[] parts = reply.length() > 2 ? reply.substring(2).split(",") : new String[0];
        if (!reply.startsWith("SC") || parts.length != 2) {
            return finish(false, null);
        }
        try {
            return finish(true, new StepCountRecord(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
        } catch (NumberFormatException e) {
            return finish(false, null);
        }
    }
}
