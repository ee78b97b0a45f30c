package com.zalvelio.sportwatch.ble.action.setting.command;

import com.zalvelio.sportwatch.ble.action.BaseAction;

/**
 * A setting written as text: the command is the prefix followed by the value, and the watch
 * answers with the OK text on success, e.g. "UH170" answered by "UHOK".
 */
public class SettingStringAction extends BaseAction<Boolean> {

    private final String command;

    private final String okReply;

    protected SettingStringAction(String command, String okReply) {
        this.command = command;
        this.okReply = okReply;
    }

    public static SettingStringAction newInstance(String prefix, int value, String okReply) {
        return new SettingStringAction(prefix + value, okReply);
    }

    @Override
    protected String getCommand() {
        return command;
    }

    @Override
    public boolean onReceive(byte[] data) {
        boolean ok = okReply.equals(text(data));
        return finish(ok, ok);
    }
}
