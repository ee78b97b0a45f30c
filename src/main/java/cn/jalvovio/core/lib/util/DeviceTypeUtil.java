package cn.jalvovio.core.lib.util;

import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.DeviceFactory;

import java.io.UnsupportedEncodingException;

/**
 * Turns the device type the app passes into the connect type the Bluetooth layer works with. The
 * app passes a device's id (the hexadecimal of "MiaoHealth_" and the connect type), the connect
 * type itself, or a driver's key name.
 */
public class DeviceTypeUtil {
    private static final String ID_PREFIX = "MiaoHealth_";

    public static int getDeviceConnectType(String devicetype) {
        if (TextUtils.isEmpty(devicetype)) {
            return -1;
        }
        String type = devicetype;
        String decoded = decodeHex(devicetype);
        if (decoded != null && decoded.startsWith(ID_PREFIX)) {
            type = decoded.substring(ID_PREFIX.length());
        }
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return DeviceFactory.getConnectType(type);
        }
    }

    private static String decodeHex(String hex) {
        if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
