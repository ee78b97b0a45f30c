package com.zalvelio.sportwatch.ble.action.setting.command;

import android.os.Build;

/**
 * Tells the watch which phone it talks to: "NPI" + "A" (Android) + the API level, answered by
 * "NPIOK".
 */
public class NewPhoneInfoAction extends SettingStringAction {

    public NewPhoneInfoAction() {
        super("NPIA" + Build.VERSION.SDK_INT, "NPIOK");
    }
}
