/*
 * Stand-in for the pedometer data holder of the contec CMS50D-J library (com.contec.cms50dj_jar),
 * which no registry reached here serves: the daily and per-minute records DevicePackManager
 * collected.
 */
package com.contec.cms50dj_jar;

import java.util.ArrayList;
import java.util.List;

public class DeviceDataPedometerJar {

    private final List<Object> mPedometerDataDayList = new ArrayList<Object>();
    private final List<Object> mPedometerDataMinList = new ArrayList<Object>();

    public List<Object> getmPedometerDataDayList() {
        return mPedometerDataDayList;
    }

    public List<Object> getmPedometerDataMinList() {
        return mPedometerDataMinList;
    }

    /**
     * The per-minute records as text, one record of hex bytes a line; data is the chunk that
     * ended the transfer.
     */
    public String getMinString(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (Object record : mPedometerDataMinList) {
            for (byte b : (byte[]) record) {
                text.append(String.format("%02X ", b));
            }
            text.append('\n');
        }
        return text.toString();
    }
}
