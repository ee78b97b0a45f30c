package com.zalvelio.sportwatch.ble.action.setting.command;

/**
 * Current altitude in metres: "SAL" + value, answered by "SALOK".
 */
public class AltitudeAction extends SettingStringAction {

    private AltitudeAction(String command) {
        super(command, "SALOK");
    }

    public static AltitudeAction newInstance(int altitude) {
        return new AltitudeAction("SAL" + altitude);
    }
}
