package com.zalvelio.sportwatch.ble.action.step.entity;

import java.util.HashMap;
import java.util.List;

/**
 * A downloaded step file: groups "0".."79" of 18 per-minute step counts each, covering the day
 * from midnight. Groups the watch did not send are absent.
 */
public class StepRecord {

    private final StepFileInfo fileStepSummaryHolder;

    private final HashMap<String, List<Integer>> reviceMap = new HashMap<String, List<Integer>>();

    public StepRecord(StepFileInfo fileStepSummaryHolder) {
        this.fileStepSummaryHolder = fileStepSummaryHolder;
    }

    public StepFileInfo getFileStepSummaryHolder() {
        return fileStepSummaryHolder;
    }

    public HashMap<String, List<Integer>> getReviceMap() {
        return reviceMap;
    }
}
