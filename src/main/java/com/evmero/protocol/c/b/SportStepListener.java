package com.evmero.protocol.c.b;

import com.evmero.protocol.listener.data.ISportDataListener;
import com.evmero.protocol.model.a.SportStepData;
import com.evmero.protocol.model.data.SportData;

/**
 * ISportDataListener as apps implement it, with the steps typed as SportStepData.
 */
public interface SportStepListener extends ISportDataListener {

    void onSportDataChange(SportStepData data);

    @Override
    default void onSportDataChange(SportData data) {
        onSportDataChange((SportStepData) data);
    }
}
