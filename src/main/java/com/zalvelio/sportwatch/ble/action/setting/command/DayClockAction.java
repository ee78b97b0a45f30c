package com.zalvelio.sportwatch.ble.action.setting.command;

/**
 * Daily alarm: "UD" + E/D + "HH:mm", answered by "UDOK".
 */
public class DayClockAction extends SettingStringAction {

    private DayClockAction(String command) {
        super(command, "UDOK");
    }

    public static DayClockAction newInstance(boolean enable, String time) {
        return new DayClockAction("UD" + flag(enable) + time);
    }
}
