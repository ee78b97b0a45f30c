package com.zalvelio.sportwatch.ble.action.setting.command;

/**
 * Daily sport reminder: "SRT" + E/D + "HH:mm", answered by "SRTOK".
 */
public class SportRemindTimeAction extends SettingStringAction {

    private SportRemindTimeAction(String command) {
        super(command, "SRTOK");
    }

    public static SportRemindTimeAction newInstance(boolean enable, String time) {
        return new SportRemindTimeAction("SRT" + flag(enable) + time);
    }
}
