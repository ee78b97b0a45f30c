package com.zalvelio.sportwatch.ble.action.step;

import com.zalvelio.sportwatch.ble.action.BaseAction;

/**
 * Asks for unread step data: "CSN", answered by "SN1" (new data) or "SN0".
 */
public class StepNewDataCheckAction extends BaseAction<Boolean> {

    public static StepNewDataCheckAction newInstance() {
        return new StepNewDataCheckAction();
    }

    @Override
    protected String getCommand() {
        return "CSN";
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        return finish(reply.startsWith("SN"), "SN1".equals(reply));
    }
}
