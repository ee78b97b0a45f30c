/*
 * Ring-specific conversions: the boot loader's address from the ring's, the READ characteristic's
 * bytes into a string map keyed sn, hwVer, fwVer, blVer, isRunning and otherInfo, and a monitor
 * stop code into a readable reason.
 */
package io.mega.megablelib;

import java.util.HashMap;
import java.util.Locale;

class UtilsMega {

    /**
     * The boot loader advertises at the ring's address plus one.
     */
    static String getDfuMac(String mac) {
        // The address is read as one 48-bit number so the carry crosses bytes, e.g.
        // C0:22:33:44:55:FF becomes C0:22:33:44:56:00; the mask keeps the sum to 48 bits.
        long value = Long.parseLong(mac.replace(":", ""), 16) + 1;
        String hex = String.format("%012X", value & 0xFFFFFFFFFFFFL);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) sb.append(':');
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * The READ characteristic: bytes 0-5 serial number, 6-7 hardware version, 8-10 firmware
     * version, 11-13 boot loader version, 14 monitor running (1) or not, then other information.
     */
    static HashMap<String, String> parseReadData(int[] data) {
        HashMap<String, String> info = new HashMap<>();
        StringBuilder sn = new StringBuilder();
        // data must hold at least 15 entries or these fixed reads throw; the serial number is six
        // upper-case hex pairs, and versions are decimal parts joined by dots, e.g. {1, 2} at 6..7
        // gives hwVer "1.2".
        for (int i = 0; i < 6; i++) {
            sn.append(String.format(Locale.US, "%02X", data[i]));
        }
        info.put("sn", sn.toString());
        info.put("hwVer", data[6] + "." + data[7]);
        info.put("fwVer", data[8] + "." + data[9] + "." + data[10]);
        info.put("blVer", data[11] + "." + data[12] + "." + data[13]);
        info.put("isRunning", String.valueOf(data[14] == 1));
        StringBuilder other = new StringBuilder();
        for (int i = 15; i < data.length; i++) {
            other.append(String.format(Locale.US, "%02X", data[i]));
        }
        info.put("otherInfo", other.toString());
        return info;
    }

    static String getMonitorStopReason(int code) {
        switch (code) {
            case 0:
                return "still monitoring";
            case 1:
                return "stopped by the app";
            case 2:
                return "low battery";
            case 3:
                return "storage full";
            default:
                return "unknown reason " + code;
        }
    }
}
