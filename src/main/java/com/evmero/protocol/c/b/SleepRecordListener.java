package com.evmero.protocol.c.b;

import com.evmero.protocol.listener.data.ISleepDataListener;
import com.evmero.protocol.model.a.SleepRecord;
import com.evmero.protocol.model.data.SleepData;

/**
 * ISleepDataListener as apps implement it, with the sleep record typed as SleepRecord.
 */
public interface SleepRecordListener extends ISleepDataListener {

    void onSleepDataChange(SleepRecord data);

    @Override
    default void onSleepDataChange(SleepData data) {
        onSleepDataChange((SleepRecord) data);
    }
}
