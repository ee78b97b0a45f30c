package com.zalvelio.sportwatch.ble.action.setting.command;

/**
 * A reminder switch: the prefix followed by E or D, answered by the OK text.
 */
public class OpenRemindAction extends SettingStringAction {

    private OpenRemindAction(String command, String okReply) {
        super(command, okReply);
    }

    public static OpenRemindAction newInstance(boolean enable, String prefix, String okReply) {
        return new OpenRemindAction(prefix + flag(enable), okReply);
    }
}
