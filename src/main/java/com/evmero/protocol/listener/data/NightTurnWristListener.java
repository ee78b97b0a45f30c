/*
 * Gets NightTurnWristData results; as a BaseListener, it can be handed to an operate's handler.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.NightTurnWristData;

public interface NightTurnWristListener extends BaseListener {

    void onNightTurnWristeDataChange(NightTurnWristData nightTurnWristData);
}
