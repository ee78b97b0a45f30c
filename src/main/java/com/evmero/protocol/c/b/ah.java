package com.evmero.protocol.c.b;

import com.evmero.protocol.listener.data.ISportDataListener;
import com.evmero.protocol.model.a.af;
import com.evmero.protocol.model.data.SportData;

/**
 * ISportDataListener as apps implement it, with the steps typed as af.
 */
public interface ah extends ISportDataListener {

    void onSportDataChange(af data);

    @Override
    default void onSportDataChange(SportData data) {
        onSportDataChange((af) data);
    }
}
