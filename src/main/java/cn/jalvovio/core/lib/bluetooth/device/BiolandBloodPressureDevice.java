/*
 * Adapts a blood pressure monitor to the BaseBleDevice GATT flow by fixing one service UUID and
 * two characteristic UUIDs and passing them to the base read, write and notification helpers. When
 * services are discovered it sets up notifications and then writes a fixed ten-byte command built
 * from a space-separated hex string. Incoming frames reach parse as space-separated hex text. For
 * message kind 4, a frame whose third byte is 0x03 is mapped to pressure and pulse fields of a
 * JSON object. Any other input gives an empty JSON object string.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BiolandBloodPressureDevice extends BaseBleDevice {
    /**
     * These three UUIDs are the only addresses this class hands to the base class, so every
     * override below differs only in which of them it passes.
     */
    private static final String serviceUuid = "00001000-0000-1000-8000-00805f9b34fb";
    private static final String notifyUuid = "00001001-0000-1000-8000-00805f9b34fb";
    private static final String writeUuid = "00001002-0000-1000-8000-00805f9b34fb";
    /**
     * Pushed into the base class by the constructor; the MAC is left empty.
     */
    private String defaultDeviceName = "Bioland-BPM";
    private String defaultDeviceMac = "";

    public BiolandBloodPressureDevice(Context context) {
        this(context, null);
    }

    public BiolandBloodPressureDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        setDeviceName(defaultDeviceName);
        setDeviceMac(defaultDeviceMac);
    }

    /**
     * Splits on single spaces and parses each token as base-16 before narrowing to a byte, e.g.
     * "E9" becomes 233 and then (byte) -23, which is what the log line prints. A double space
     * yields an empty token and a NumberFormatException, and tokens above FF keep only their low
     * eight bits.
     */
    public byte[] StringToByteArray(String decorderString) {
        String[] parts = decorderString.split(" ");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String hex = parts[i];
            bytes[i] = (byte) Integer.parseInt(hex, 16);
            Logger.e(tag, "StringToByteArray\u3000" + i + "  " + ((int) bytes[i]));
        }
        return bytes;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        Logger.e(tag, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(dataCallback, serviceUuid, writeUuid);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        super.enableNotificationOfDescriptor(dataCallback, serviceUuid, notifyUuid, writeUuid);
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        // Both notification set-ups run before the command write, so the device's answer can come
        // back through parse.
        enableNotificationOfCharacteristic(dataCallback);
        enableNotificationOfDescriptor(dataCallback);
        // This string parses to ten bytes, from 0x5A through 0xE9.
        writeDataToCharacteristic(dataCallback, StringToByteArray("5A 0A 01 10 05 02 0F 21 3B E9"));
    }

    @Override
    public String parse(int what, String data) {
        JSONObject json = new JSONObject();
        switch (what) {
            case 4: {
                // Each token becomes an int, e.g. "5A" becomes 90. A 0x03 frame needs at least 13
                // tokens; a shorter one throws ArrayIndexOutOfBoundsException, which is not caught
                // here.
                String[] hexData = data.split(" ");
                int[] array = new int[hexData.length];
                for (int i = 0; i < hexData.length; i++)
                    array[i] = Integer.parseInt(hexData[i], 16);
                Logger.e(tag, "parse------data=" + data);
                if (array[2] == 0x03) {
                    try {
                        json.put("deviceType", 3);
                        // The high value is the sum of two bytes, e.g. 0x01 + 0x77 = 1 + 119 =
                        // 120.
                        json.put("gaoya", array[9] + array[10]);
                        json.put("diya", array[11]);
                        json.put("xinlv", array[12]);
                        // On success it returns here. After a JSONException, control falls through
                        // and returns whatever keys were already put.
                        return json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        return json.toString();
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        super.readDataFromCharacteristic(dataCallback, serviceUuid, notifyUuid);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        super.readDataFromDescriptor(dataCallback, serviceUuid, notifyUuid, writeUuid);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] dataArr) {
        // Writes target notifyUuid, the same characteristic that readDataFromCharacteristic reads.
        super.writeDataToCharacteristic(dataCallback, serviceUuid, notifyUuid, dataArr);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] dataArr) {
        super.writeDataToDescriptor(dataCallback, serviceUuid, notifyUuid, writeUuid, dataArr);
    }
}
