/*
 * Downloads one day's step file into a StepRecord, storing each binary packet's per-minute counts
 * under its group number as text. The first byte selects the group. A group of 80 or more, or a
 * packet with no counts, finishes with failure. The packet for group 79 finishes with the record.
 */
package com.zalvelio.sportwatch.ble.action.step;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.step.entity.StepFileInfo;
import com.zalvelio.sportwatch.ble.action.step.entity.StepRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one step file: "RSD" + yyyyMMdd + 1/0 (series watch). The watch sends packets of
 * [group index 0..79][18 step counts, one unsigned byte per minute]; the packet of group 79 ends
 * the file.
 */
public class StepDataAction extends BaseAction<StepRecord> {

    private static final int GROUPS = 80;

    private final StepFileInfo info;

    private final boolean checkin;

    private final StepRecord record;

    private StepDataAction(StepFileInfo info, boolean checkin) {
        this.info = info;
        this.checkin = checkin;
        this.record = new StepRecord(info);
    }

    public static StepDataAction newInstance(StepFileInfo info, boolean isCheckinSync) {
        return new StepDataAction(info, isCheckinSync);
    }

    @Override
    protected String getCommand() {
        return "RSD" + info.getFileDate() + (checkin ? "1" : "0");
    }

    @Override
    public boolean onReceive(byte[] data) {
        int group = data[0] & 0xFF;
        if (data.length < 2 || group >= GROUPS) {
            return finish(false, null);
        }
        List<Integer> counts = new ArrayList<Integer>(data.length - 1);
        for (int i = 1; i < data.length; i++) {
            // & 0xFF reads each count as 0..255 rather than as a negative byte.
            counts.add(data[i] & 0xFF);
        }
        record.getReviceMap().put(String.valueOf(group), counts);
        // Progress comes from the group number rather than from the packets received: group 39
        // reports 40 and group 79 reports 100.
        notifyProgress((group + 1) * 100 / GROUPS);
        return group == GROUPS - 1 && finish(true, record);
    }
}
