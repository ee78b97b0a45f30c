package com.zalvelio.sportwatch.ble.action.setting.command;

/**
 * Speed band: "SPS" + E/D + min + "," + max, answered by "SPSOK".
 */
public class PaceSpeedAction extends SettingStringAction {

    private PaceSpeedAction(String command) {
        super(command, "SPSOK");
    }

    public static PaceSpeedAction newInstance(boolean enable, int min, int max) {
        return new PaceSpeedAction("SPS" + flag(enable) + min + "," + max);
    }
}
