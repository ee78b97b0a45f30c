package com.landicorp.robert.comm.util;

import java.util.List;

public class StringUtil {

    /**
     * "0A1B" or "0a 1b" to {0x0A, 0x1B}; blanks are ignored.
     */
    public static byte[] hexStr2Bytes(String hex) {
        String clean = hex == null ? "" : hex.replace(" ", "");
        byte[] bytes = new byte[clean.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(clean.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Upper-case hex of the bytes, without separators; "" for null.
     */
    public static String byte2HexStr(byte[] bytes) {
        return byte2HexStr(bytes, false);
    }

    /**
     * Upper-case hex of the bytes, separated by blanks when spaced is true.
     */
    public static String byte2HexStr(byte[] bytes, boolean spaced) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (spaced && i > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    public static byte[] ByteList2byteArray(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }
}
