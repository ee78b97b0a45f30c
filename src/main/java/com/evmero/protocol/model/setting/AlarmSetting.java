package com.evmero.protocol.model.setting;

/**
 * One of the three basic alarms: time in minutes after midnight and its switch.
 */
public class AlarmSetting {

    private final int alarmTime;

    private final boolean open;

    public AlarmSetting(int alarmTime, boolean open) {
        this.alarmTime = alarmTime;
        this.open = open;
    }

    public int getAlarmTime() {
        return alarmTime;
    }

    public boolean isOpen() {
        return open;
    }
}
