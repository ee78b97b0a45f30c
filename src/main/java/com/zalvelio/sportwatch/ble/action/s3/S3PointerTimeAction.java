package com.zalvelio.sportwatch.ble.action.s3;

import com.zalvelio.sportwatch.ble.action.setting.command.SettingStringAction;

import java.util.Locale;

/**
 * Sets the date shown by the watch hands: "S3PT" + yyyyMMdd, answered by "S3PTOK".
 */
public class S3PointerTimeAction extends SettingStringAction {

    private S3PointerTimeAction(String command) {
        super(command, "S3PTOK");
    }

    public static S3PointerTimeAction newInstance(int year, int month, int day) {
        return new S3PointerTimeAction(String.format(Locale.US, "S3PT%04d%02d%02d", year, month, day));
    }
}
