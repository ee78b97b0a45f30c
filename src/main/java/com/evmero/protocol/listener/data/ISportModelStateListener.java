/*
 * Gets SportModelStateData; as a BaseListener, it can be handed to an operate's handler.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.SportModelStateData;

public interface ISportModelStateListener extends BaseListener {

    void onSportModelStateChange(SportModelStateData sportModelStateData);
}
