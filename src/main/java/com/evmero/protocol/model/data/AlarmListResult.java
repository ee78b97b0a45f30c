package com.evmero.protocol.model.data;

import com.evmero.protocol.model.enums.EMultiAlarmOprate;
import com.evmero.protocol.model.setting.AlarmInfo;
import java.util.List;

/**
 * Outcome of a multi-alarm exchange and the alarms now stored for the watch.
 */
public class AlarmListResult {

    private final EMultiAlarmOprate oprate;

    private final List<AlarmInfo> alarmInfoList;

    public AlarmListResult(EMultiAlarmOprate oprate, List<AlarmInfo> alarmInfoList) {
        this.oprate = oprate;
        this.alarmInfoList = alarmInfoList;
    }

    public EMultiAlarmOprate getOprate() {
        return oprate;
    }

    public List<AlarmInfo> getAlarmInfoList() {
        return alarmInfoList;
    }
}
