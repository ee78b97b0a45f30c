package com.zalvelio.sportwatch.ble.action.bpm;

import com.zalvelio.sportwatch.ble.action.bpm.entity.BpmFileInfo;
import com.zalvelio.sportwatch.ble.action.bpm.entity.BpmRange;

/**
 * Downloads part of a heart-rate file: "RBR" + file name + "," + first group + "," + last group,
 * answered with the packets of those groups as for a whole file.
 */
public class BpmFileRangeAction extends BpmFileAction {

    private final int firstGroup;

    private final int lastGroup;

    private BpmFileRangeAction(BpmFileInfo info, int firstGroup, int lastGroup) {
        super(info, firstGroup, lastGroup);
        this.firstGroup = firstGroup;
        this.lastGroup = lastGroup;
    }

    public static BpmFileRangeAction newInstance(BpmFileInfo info, BpmRange start, BpmRange end) {
        return new BpmFileRangeAction(info, start.getGroupIndex(), end.getGroupIndex());
    }

    @Override
    protected String getCommand() {
        return "RBR" + info.getFileName() + "," + firstGroup + "," + lastGroup;
    }
}
