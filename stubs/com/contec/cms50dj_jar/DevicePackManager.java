/*
 * Stand-in for DevicePackManager of the contec CMS50D-J oximeter library (com.contec.cms50dj_jar),
 * which no registry reached here serves. DeviceDataSync hands it every chunk the oximeter sends
 * over the serial link and picks its next command by the result code.
 *
 * The library's own framing is not known here, so this stand-in takes the code from the chunk
 * itself: the first byte of a chunk is the result code (the numbers DeviceDataSync switches on,
 * 1 to 20), and the bytes after it are the chunk's records. Code 6 (one SpO2 packet) carries SpO2
 * records of 8 bytes (year, month, day, hour, minute, second, SpO2, pulse), code 10 (one packet of
 * daily pedometer data) records of 9 bytes (year, month, day, steps, target, calories, the last
 * three two bytes high first), code 14 (one packet of per-minute pedometer data) its bytes as one
 * record. Code 1 (device found) starts a new sync and empties the lists.
 */
package com.contec.cms50dj_jar;

import java.util.Arrays;

public class DevicePackManager {

    private final DeviceData50djJar deviceData50dj = new DeviceData50djJar();
    private final DeviceDataPedometerJar pedometers = new DeviceDataPedometerJar();

    /**
     * The result code of the chunk, 0 for an empty one.
     */
    public int arrangeMessage(byte[] data, int len) {
        if (len < 1) {
            return 0;
        }
        int code = data[0] & 0xFF;
        switch (code) {
            case 1:
                deviceData50dj.getmSp02DataList().clear();
                pedometers.getmPedometerDataDayList().clear();
                pedometers.getmPedometerDataMinList().clear();
                break;
            case 6:
                addRecords(deviceData50dj.getmSp02DataList(), data, len, 8);
                break;
            case 10:
                addRecords(pedometers.getmPedometerDataDayList(), data, len, 9);
                break;
            case 14:
                addRecords(pedometers.getmPedometerDataMinList(), data, len, len - 1);
                break;
            default:
                break;
        }
        return code;
    }

    private static void addRecords(java.util.List<Object> list, byte[] data, int len, int size) {
        for (int start = 1; size > 0 && start + size <= len; start += size) {
            list.add(Arrays.copyOfRange(data, start, start + size));
        }
    }

    public DeviceData50djJar getDeviceData50dj() {
        return deviceData50dj;
    }

    public DeviceDataPedometerJar getM_DeviceDataPedometers() {
        return pedometers;
    }
}
