/*
 * Receives an AlarmListResult; as a BaseListener it can be handed to an operate's handler.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.AlarmListResult;

public interface AlarmListListener extends BaseListener {

    void onAlarmDataChangeListListener(AlarmListResult result);
}
