/*
 * Gets HeartWarningData results; as a BaseListener, it can be handed to an operate's handler.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.HeartWarningData;

public interface HeartWarningListener extends BaseListener {

    void onHeartWaringDataChange(HeartWarningData heartWarningData);
}
