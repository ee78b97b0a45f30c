package com.dortano.command;

import com.dortano.protocols.ProtocolManager;

import java.util.Calendar;

/**
 * Record and device requests of the BLE meters.
 */
public class RecordCommand {
    static final int ALL_RECORDS = 0x10;
    static final int FIRST_RECORD = 0x11;
    static final int LAST_RECORD = 0x12;
    static final int BATTERY = 0x13;
    static final int SET_DATE = 0x14;

    public static void requestAllRecord() {
        ProtocolManager.send(ALL_RECORDS, new byte[0]);
    }

    public static void requestFirstRecord() {
        ProtocolManager.send(FIRST_RECORD, new byte[0]);
    }

    public static void requestLastRecord() {
        ProtocolManager.send(LAST_RECORD, new byte[0]);
    }

    public static void requestBattery() {
        ProtocolManager.send(BATTERY, new byte[0]);
    }

    /**
     * Sets the meter's clock to the phone's.
     */
    public static void requestSetDate() {
        Calendar c = Calendar.getInstance();
        ProtocolManager.send(SET_DATE, new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)});
    }
}
