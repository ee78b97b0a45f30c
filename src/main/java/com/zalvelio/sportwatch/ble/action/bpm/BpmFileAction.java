package com.zalvelio.sportwatch.ble.action.bpm;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.bpm.entity.BpmFileData;
import com.zalvelio.sportwatch.ble.action.bpm.entity.BpmFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a heart-rate file: "RBD" + file name. The watch sends packets of [group index][18
 * readings, one unsigned byte each] for groups first..last; the packet of the last group ends the
 * file. The whole file is groups 0..239.
 */
public class BpmFileAction extends BaseAction<BpmFileData> {

    static final int GROUPS = 240;

    private final BpmFileData fileData = new BpmFileData();

    private final int first;

    private final int last;

    protected final BpmFileInfo info;

    BpmFileAction(BpmFileInfo info, int first, int last) {
        this.info = info;
        this.first = first;
        this.last = last;
    }

    public static BpmFileAction newInstance(BpmFileInfo info) {
        return new BpmFileAction(info, 0, GROUPS - 1);
    }

    @Override
    protected String getCommand() {
        return "RBD" + info.getFileName();
    }

    @Override
    public boolean onReceive(byte[] data) {
        int group = data[0] & 0xFF;
        if (data.length < 2 || group < first || group > last) {
            return finish(false, null);
        }
        List<Integer> readings = new ArrayList<Integer>(data.length - 1);
        for (int i = 1; i < data.length; i++) {
            readings.add(data[i] & 0xFF);
        }
        fileData.getReviceMap().put(String.valueOf(group), readings);
        notifyProgress((group - first + 1) * 100 / (last - first + 1));
        return group == last && finish(true, fileData);
    }
}
