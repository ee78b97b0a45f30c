package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.setting.AlarmInfo;

/**
 * Told when the phone changes a stored alarm on its own, such as switching off a one-time alarm that has passed.
 */
public interface AlarmDataListener extends BaseListener {

    void onAlarmDataChangeListener(AlarmInfo alarmInfo);
}
