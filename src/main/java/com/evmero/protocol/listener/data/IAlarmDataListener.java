/*
 * Gets an AlarmResult. Unlike most listeners here, it extends IListener rather than BaseListener.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.AlarmResult;

public interface IAlarmDataListener extends IListener {

    void onAlarmDataChangeListener(AlarmResult alarmResult);
}
