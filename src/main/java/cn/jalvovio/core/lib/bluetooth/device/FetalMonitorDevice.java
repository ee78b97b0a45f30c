/*
 * Drives a BLE fetal heart monitor over one fixed service, characteristic and descriptor, which
 * each override passes to the base class. When services are discovered, notifications are enabled
 * and a six-byte init command is written. That command is built from the last three MAC octets by
 * inverting, rotating, offsetting and XOR-ing them. parse then turns type-4 notifications into
 * JSON holding the fetal heart rate.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FetalMonitorDevice extends BaseBluetoothDevice {
    private static final String SERVICE_UUID         = "DFDD3E89-D394-4023-9D8F-C453B2CFFC22";
    private static final String CHARACTERISTIC_UUID  = "8a848ace-9082-474e-0090-4f1755c695af";
    private static final String DESCRIPTOR_UUID      = "00002902-0000-1000-8000-00805f9b34fb";
    private String              deviceName           = "DFMX";
    private boolean             isDeviceInitialized  = false;
    public FetalMonitorDevice(Context context) {
        this(context, null);
    }

    public FetalMonitorDevice(Context context,
                              DeviceConfig cfg) {
        super(context, cfg);
        setDeviceName(deviceName);
    }

    /**
     * Inverts the byte as 0xFF minus its value, then rotates that right by its own low nibble
     * modulo 8, returning lowercase hex with no leading zero. For example, "3C" gives 0xC3 with
     * nibble 3, and 11000011 rotated right by 3 gives "78". A nibble of 0 or 8 leaves the byte
     * unchanged. An empty or non-hex string throws NumberFormatException.
     */
    private String rotateHexByte(String hexStr) {
        byte b = (byte) Integer.parseInt(
                Integer.toHexString(
                        Integer.parseInt("FF", 16) - Integer.parseInt(hexStr, 16)),
                16);
        int n     = b & 0x0F;
        int m     = b & 0xFF;
        int left  = m << (8 - n % 8);
        int right = m >>> (n % 8);
        return Integer.toHexString((left | right) & 0xFF);
    }

    /**
     * Parses space-separated hex tokens into one byte each; values above 7F wrap negative, so "AB"
     * becomes -85. Two adjacent spaces give an empty token, which throws NumberFormatException.
     */
    public byte[] StringToByteArray(String strData) {
        String[] dataArray = strData.split(" ");
        int      byteLen   = dataArray.length;
        byte[]   bytes     = new byte[byteLen];

        for (int i = 0; i < byteLen; i++) {
            bytes[i] = (byte) Integer.parseInt(dataArray[i], 16);
            Logger.e(tag,"StringToByteArray　" + i + "  " + bytes[i]);
        }
        return bytes;
    }

    @Override
    public void enableNotificationOfCharacteristic(final DataCallback dataCallback) {
        super.enableNotificationOfCharacteristic(dataCallback, SERVICE_UUID,
                CHARACTERISTIC_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(final DataCallback dataCallback) {
        super.enableNotificationOfDescriptor(dataCallback, SERVICE_UUID,
                CHARACTERISTIC_UUID, DESCRIPTOR_UUID);
    }

    @Override
    public void onServicesDiscovered(final DataCallback dataCallback) {
        enableNotificationOfCharacteristic(dataCallback);
        enableNotificationOfDescriptor(dataCallback);

        String macStr = deviceMac;
        String mac1   = "";
        String mac2   = "";
        String mac3   = "";
        // If the MAC is empty or does not split into exactly six colon-separated parts, mac1..mac3
        // stay empty and rotateHexByte throws.
        if (!TextUtils.isEmpty(macStr)) {
            String[] strings = macStr.split(":");
            if (strings != null && strings.length == 6) {
                mac1 = strings[3];
                mac2 = strings[4];
                mac3 = strings[5];
            }
        }

        String mac11 = rotateHexByte(mac1);
        String mac22 = rotateHexByte(mac2);
        String mac33 = rotateHexByte(mac3);

        byte b1 = (byte) Integer.parseInt(mac11, 16);
        byte b2 = (byte) Integer.parseInt(mac22, 16);
        byte b3 = (byte) Integer.parseInt(mac33, 16);

        // Each byte gets its position (1, 2, 3) added, wrapping at 256 when cast back to byte.
        byte a1 = (byte) ((b1 & 0xFF) + 1);
        byte a2 = (byte) ((b2 & 0xFF) + 2);
        byte a3 = (byte) ((b3 & 0xFF) + 3);

        // Bytes sign-extend when XORed, so the 0xFF mask keeps each result in 0..255. For example,
        // 0x79 and 0x7A give 0x03, written as "3", which StringToByteArray still parses.
        Integer xorx = (a1 ^ a2) & 0xFF;
        Integer xory = (a2 ^ a3) & 0xFF;
        Integer xorz = (a1 ^ a3) & 0xFF;

        // The command is the fixed bytes AB 06 80 followed by the three XOR values.
        String iniCmd = "AB 06 80 "
                + Integer.toHexString(xorx) + " "
                + Integer.toHexString(xory) + " "
                + Integer.toHexString(xorz);

        writeDataToCharacteristic(dataCallback, StringToByteArray(iniCmd));

        isDeviceInitialized = true;
    }

    @Override
    public String parse(int uuidType, String value) {
        Logger.e(tag, "UUID_TYPE==" + uuidType + " 康柏胎心仪 数据解析 " + value);
        JSONObject jsonHealthywristband = new JSONObject();
        switch (uuidType) {
            case 4:

                // 胎心率
                String[] bytes_hr = value.split(" ");
                // Only 4-token frames with "A6" first and "96" third count, compared
                // case-sensitively, and the fourth token is the rate in hex: "A6 00 96 8C" gives
                // fetal_hr 140. A rate of 0, any other frame or any other uuidType returns "{}".
                if (bytes_hr != null && bytes_hr.length == 4) {
                    String head = bytes_hr[0];
                    String tail = bytes_hr[2];
                    if (head.equals("A6") && tail.equals("96")) {
                        int hr = Integer.parseInt(bytes_hr[3], 16);
                        if (hr != 0) {
                            try {
                                jsonHealthywristband.put("deviceType", 12);
                                jsonHealthywristband.put("fetal_hr", hr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            default:
                break;
        }
        return jsonHealthywristband.toString();
    }

    @Override
    public void readDataFromCharacteristic(final DataCallback dataCallback) {
        super.readDataFromCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID);
    }

    @Override
    public void readDataFromDescriptor(final DataCallback dataCallback) {
        super.readDataFromDescriptor(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID,
                DESCRIPTOR_UUID);
    }

    @Override
    public void writeDataToCharacteristic(final DataCallback dataCallback,
                                          byte[] data) {
        super.writeDataToCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID, data);
    }

    @Override
    public void writeDataToDescriptor(final DataCallback dataCallback, byte[] data) {
        super.writeDataToDescriptor(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID,
                DESCRIPTOR_UUID, data);
    }
}
