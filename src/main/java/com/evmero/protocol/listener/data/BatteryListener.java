/*
 * Gets BatteryData results; as a BaseListener, an operate's handler accepts it.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.BatteryData;

public interface BatteryListener extends BaseListener {

    void onDataChange(BatteryData batteryData);
}
