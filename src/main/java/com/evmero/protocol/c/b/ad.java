package com.evmero.protocol.c.b;

import com.evmero.protocol.listener.data.ISleepDataListener;
import com.evmero.protocol.model.a.ac;
import com.evmero.protocol.model.data.SleepData;

/**
 * ISleepDataListener as apps implement it, with the sleep record typed as ac.
 */
public interface ad extends ISleepDataListener {

    void onSleepDataChange(ac data);

    @Override
    default void onSleepDataChange(SleepData data) {
        onSleepDataChange((ac) data);
    }
}
