package com.zalvelio.sportwatch.ble.action.setting.command;

/**
 * Sport type (0 or 1): "SSP" + type, answered by "SSPOK".
 */
public class SportTypeAction extends SettingStringAction {

    private SportTypeAction(String command) {
        super(command, "SSPOK");
    }

    public static SportTypeAction newInstance(int type) {
        return new SportTypeAction("SSP" + type);
    }
}
