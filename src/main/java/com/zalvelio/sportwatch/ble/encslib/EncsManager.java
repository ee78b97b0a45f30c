package com.zalvelio.sportwatch.ble.encslib;

/**
 * Entry point of the SDK's ENCS part. This SDK carries no ENCS engine, so there is nothing to
 * start: init() is kept for BleSdk.initENCS and does no work.
 */
public class EncsManager {

    private static EncsManager instance;

    public static synchronized EncsManager getInstance() {
        if (instance == null) {
            instance = new EncsManager();
        }
        return instance;
    }

    public void init() {
    }
}
