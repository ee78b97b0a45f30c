/*
 * Adds only constructors to SleepRecord: the empty one uses SleepRecord's no-argument constructor,
 * and the other passes all nine values to super unchanged and in order.
 */
package com.evmero.protocol.model.data;

import com.evmero.protocol.model.a.SleepRecord;

/**
 * A sleep record as the SDK builds it; see SleepRecord.
 */
public class SleepData extends SleepRecord {

    public SleepData() {
    }

    public SleepData(int cali, int sleepQulity, int wakeCount, int insertFlagMinutes, int insertMaxMinutes,
                     int allSleepTime, String sleepLine, DateBean sleepDown, DateBean sleepUp) {
        super(cali, sleepQulity, wakeCount, insertFlagMinutes, insertMaxMinutes, allSleepTime, sleepLine, sleepDown, sleepUp);
    }
}
