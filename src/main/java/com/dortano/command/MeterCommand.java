package com.dortano.command;

import com.dortano.protocols.ProtocolManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Commands to the meter; the answers come back through ProtocolManager.
 */
public class MeterCommand {
    static final int READ_CURRENT = 0x01;
    static final int READ_HISTORY = 0x02;
    static final int CONFIRM = 0x03;
    static final int SET_TIME = 0x04;
    static final int MODIFY_CODE = 0x05;
    static final int CLEAR_HISTORY = 0x06;
    static final int SHUT_DOWN = 0x07;

    public static void readCurrentData() {
        ProtocolManager.send(READ_CURRENT, new byte[0]);
    }

    public static void readHistory() {
        ProtocolManager.send(READ_HISTORY, new byte[0]);
    }

    /**
     * Tells the meter a stored record arrived, so it is not sent again.
     */
    public static void confirmData(int dataNum) {
        ProtocolManager.send(CONFIRM, new byte[]{(byte) (dataNum >> 8), (byte) dataNum});
    }

    public static void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        ProtocolManager.send(SET_TIME, new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)});
    }

    public static void modifyCode(byte code) {
        ProtocolManager.send(MODIFY_CODE, new byte[]{code});
    }

    public static void clearHistory() {
        ProtocolManager.send(CLEAR_HISTORY, new byte[0]);
    }

    public static void shutDown() {
        ProtocolManager.send(SHUT_DOWN, new byte[0]);
    }
}
