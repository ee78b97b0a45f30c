/*
 * Joins the enable flag and two caller-formatted times with a dash into one command;
 * SettingStringAction then expects "ULOK".
 */
package com.zalvelio.sportwatch.ble.action.setting.command;

/**
 * Long-sitting reminder: "UL" + E/D + "HH:mm-HH:mm", answered by "ULOK".
 */
public class LongSeatRemindAction extends SettingStringAction {

    private LongSeatRemindAction(String command) {
        super(command, "ULOK");
    }

    public static LongSeatRemindAction newInstance(boolean enable, String from, String to) {
        return new LongSeatRemindAction("UL" + flag(enable) + from + "-" + to);
    }
}
