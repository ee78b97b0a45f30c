/*
 * Stand-in for the command builder of the contec CMS50D-J library (com.contec.cms50dj_jar), which
 * no registry reached here serves. The library's own command bytes are not known here; each
 * command is one id byte (0x01 to 0x08, in the order below) followed by its parameters.
 */
package com.contec.cms50dj_jar;

import java.util.Calendar;

public class DeviceCommand {

    /**
     * 0x01, then the phone's time: year - 2000, month (1-12), day, hour, minute, second.
     */
    public static byte[] correctionDateTime() {
        Calendar now = Calendar.getInstance();
        return new byte[]{0x01, (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
    }

    /**
     * 0x02, height and weight as one byte each, then the five settings as two bytes each, high
     * byte first.
     */
    public static byte[] setPedometerInfo(String height, String weight, int a, int b, int c, int d, int e) {
        int[] settings = {a, b, c, d, e};
        byte[] command = new byte[3 + 2 * settings.length];
        command[0] = 0x02;
        command[1] = (byte) Integer.parseInt(height);
        command[2] = (byte) Integer.parseInt(weight);
        for (int i = 0; i < settings.length; i++) {
            command[3 + 2 * i] = (byte) (settings[i] >> 8);
            command[4 + 2 * i] = (byte) settings[i];
        }
        return command;
    }

    public static byte[] getDataFromDevice() {
        return new byte[]{0x03};
    }

    public static byte[] dataUploadSuccessCommand() {
        return new byte[]{0x04};
    }

    public static byte[] dayPedometerDataCommand() {
        return new byte[]{0x05};
    }

    public static byte[] dayPedometerDataSuccessCommand() {
        return new byte[]{0x06};
    }

    public static byte[] minPedometerDataCommand() {
        return new byte[]{0x07};
    }

    public static byte[] minPedometerDataSuccessCommand() {
        return new byte[]{0x08};
    }
}
