package com.zalvelio.sportwatch.ble.action.setting.command;

/**
 * Heart-rate alarm band: "SHW" + E/D + low + "," + high, answered by "SHWOK".
 */
public class HrWarningAction extends SettingStringAction {

    private HrWarningAction(String command) {
        super(command, "SHWOK");
    }

    public static HrWarningAction newInstance(boolean enable, int lowBpm, int highBpm) {
        return new HrWarningAction("SHW" + flag(enable) + lowBpm + "," + highBpm);
    }
}
