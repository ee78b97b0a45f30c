package com.zalvelio.sportwatch.ble.action.setting.command;

/**
 * Renames the watch: "CID" + new id, answered by "CIDOK".
 */
public class ChangeWatchIdAction extends SettingStringAction {

    private ChangeWatchIdAction(String command) {
        super(command, "CIDOK");
    }

    public static ChangeWatchIdAction newInstance(String newWatchId) {
        return new ChangeWatchIdAction("CID" + newWatchId);
    }
}
