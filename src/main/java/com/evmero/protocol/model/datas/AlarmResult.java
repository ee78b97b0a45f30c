/*
 * Mutable bean pairing an AOStatus outcome with a list of AlarmSetting; both stay null until their
 * setters run.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.operate.AlarmOperater;
import com.evmero.protocol.model.setting.AlarmSetting;
import java.util.List;

/**
 * Outcome of an alarm exchange and the three alarms of the watch.
 */
public class AlarmResult {

    private AlarmOperater.AOStatus status;

    private List<AlarmSetting> alarmSettingList;

    public AlarmOperater.AOStatus getStatus() {
        return status;
    }

    public void setStatus(AlarmOperater.AOStatus status) {
        this.status = status;
    }

    public List<AlarmSetting> getAlarmSettingList() {
        return alarmSettingList;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getAlarmSettingList.
     */
    public void setAlarmSettingList(List<AlarmSetting> alarmSettingList) {
        this.alarmSettingList = alarmSettingList;
    }
}
