package com.zalvelio.sportwatch.ble.action.s3;

import com.zalvelio.sportwatch.ble.action.BaseAction;

/**
 * Asks whether the watch shows a result: "S3RS", answered by "S3RS1" (yes) or "S3RS0".
 */
public class S3ResultStateAction extends BaseAction<Boolean> {

    @Override
    protected String getCommand() {
        return "S3RS";
    }

    @Override
    public boolean onReceive(byte[] data) {
        String reply = text(data);
        return finish(reply.startsWith("S3RS"), reply.equals("S3RS1"));
    }
}
