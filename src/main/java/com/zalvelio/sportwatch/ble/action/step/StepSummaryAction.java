package com.zalvelio.sportwatch.ble.action.step;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.step.entity.StepFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the step files: "RSS" + A (all files) or N (files not yet read). The watch answers with
 * one notification "SS" + yyyyMMdd + "," + time zone hours per file and ends with "SSEND".
 */
public class StepSummaryAction extends BaseAction<List<StepFileInfo>> {

    private final boolean all;

    private final List<StepFileInfo> files = new ArrayList<StepFileInfo>();

    private StepSummaryAction(boolean all) {
        this.all = all;
    }

    public static StepSummaryAction newInstance(boolean isNeedAllSummaryNameList) {
        return new StepSummaryAction(isNeedAllSummaryNameList);
    }

    @Override
    protected String getCommand() {
        return "RSS" + (all ? "A" : "N");
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        if ("SSEND".equals(reply)) {
            return finish(true, files);
        }
        int comma = reply.indexOf(',');
        if (!reply.startsWith("SS") || comma != 10) {
            return finish(false, null);
        }
        try {
            files.add(new StepFileInfo(reply.substring(2, comma), Float.parseFloat(reply.substring(comma + 1))));
        } catch (NumberFormatException e) {
            return finish(false, null);
        }
        return false;
    }
}
