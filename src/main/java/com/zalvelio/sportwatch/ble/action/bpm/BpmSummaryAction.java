package com.zalvelio.sportwatch.ble.action.bpm;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.bpm.entity.BpmFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the heart-rate files: "RBS". The watch answers with one notification "BS" + file name per
 * file and ends with "BSEND".
 */
public class BpmSummaryAction extends BaseAction<List<BpmFileInfo>> {

    private final List<BpmFileInfo> files = new ArrayList<BpmFileInfo>();

    public static BpmSummaryAction newInstance() {
        return new BpmSummaryAction();
    }

    @Override
    protected String getCommand() {
        return "RBS";
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        if ("BSEND".equals(reply)) {
            return finish(true, files);
        }
        if (!reply.startsWith("BS") || reply.length() == 2) {
            return finish(false, null);
        }
        files.add(new BpmFileInfo(reply.substring(2)));
        return false;
    }
}
