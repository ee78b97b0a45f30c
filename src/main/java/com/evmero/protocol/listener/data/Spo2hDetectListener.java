/*
 * Gets Spo2hData results; as a BaseListener, an operate's handler accepts it.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.Spo2hData;

public interface Spo2hDetectListener extends BaseListener {

    void onSpO2HADataChange(Spo2hData spo2hData);
}
