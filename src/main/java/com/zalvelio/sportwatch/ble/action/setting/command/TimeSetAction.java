package com.zalvelio.sportwatch.ble.action.setting.command;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sets the watch clock to the phone's time: "UT" + yyyyMMddHHmmss + "24" or "12" + 1/0 (whether
 * the watch should mark its time as confirmed), answered by "UTOK".
 */
public class TimeSetAction extends SettingStringAction {

    private TimeSetAction(String command) {
        super(command, "UTOK");
    }

    public static TimeSetAction newInstance(boolean is24HourFormat, boolean isOK) {
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return new TimeSetAction("UT" + now + (is24HourFormat ? "24" : "12") + (isOK ? "1" : "0"));
    }
}
