/*
 * Builds a fixed-width time command from the given fields and leaves reply checking to
 * SettingStringAction, which expects "UCTOK".
 */
package com.zalvelio.sportwatch.ble.action.s3;

import com.zalvelio.sportwatch.ble.action.setting.command.SettingStringAction;

import java.util.Locale;

/**
 * Sets a given time: "UCT" + yyyyMMddHHmmss + "," + time zone + "," + pointer flag + callback-sync
 * flag (1/0), answered by "UCTOK".
 */
public class CustomTimeAction extends SettingStringAction {

    private CustomTimeAction(String command) {
        super(command, "UCTOK");
    }

    public static CustomTimeAction newInstance(short year, int month, int day, int hour, int minute, int second,
                                               short timeZone, boolean isPointerTime, boolean isCallbackSync) {
        // With timeZone 8, pointer time on and callback sync off, the tail is ",8,10". %d keeps
        // the sign, so a zone of -5 gives ",-5,".
        return new CustomTimeAction(String.format(Locale.US, "UCT%04d%02d%02d%02d%02d%02d,%d,%d%d", year, month, day,
                hour, minute, second, timeZone, isPointerTime ? 1 : 0, isCallbackSync ? 1 : 0));
    }
}
