package com.zalvelio.sportwatch.ble.action.entity;

/**
 * Watch type as reported by the status read (1 = a watch that counts GPS data for check-ins).
 */
public class DeviceTypeStatus {

    private final int type;

    public DeviceTypeStatus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
