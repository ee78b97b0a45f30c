package com.zalvelio.sportwatch.ble.action.setting.command;

/**
 * Sport distance goal in tenths of a km: "STT" + E/D + value, answered by "STTOK".
 */
public class SportTargetAction extends SettingStringAction {

    private SportTargetAction(String command) {
        super(command, "STTOK");
    }

    public static SportTargetAction newInstance(boolean enable, short distance) {
        return new SportTargetAction("STT" + flag(enable) + distance);
    }
}
