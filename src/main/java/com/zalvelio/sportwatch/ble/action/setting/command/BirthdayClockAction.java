/*
 * Prefixes the enable flag to a time string the caller has already formatted; SettingStringAction
 * expects "UBOK".
 */
package com.zalvelio.sportwatch.ble.action.setting.command;

/**
 * Birthday alarm: "UB" + E/D + "MM:dd:HH:mm", answered by "UBOK".
 */
public class BirthdayClockAction extends SettingStringAction {

    private BirthdayClockAction(String command) {
        super(command, "UBOK");
    }

    public static BirthdayClockAction newInstance(boolean enable, String time) {
        return new BirthdayClockAction("UB" + flag(enable) + time);
    }
}
