/*
 * Drives a GATT peripheral on service 0x1810, reading frames from characteristic 0x2A35 and
 * turning them into JSON. On service discovery it enables notification on the characteristic and
 * then writes enableNotifyBytes straight to the descriptor, instead of calling
 * enableNotificationOfDescriptor. parse reads fixed token positions from type 4 transfers, and the
 * remaining overrides delegate to BaseBluetoothDevice with the three UUIDs fixed.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class YuwellBloodPressureDriver extends BaseBluetoothDevice {
    private static byte parseHexByte(String hexStr) {
        return (byte) Integer.parseInt(hexStr, 16);
    }

    private static int parseHexInt(String intStr) {
        return Integer.valueOf(intStr, 16).intValue();
    }

    private static final String serviceUuid = "00001810-0000-1000-8000-00805f9b34fb";
    private static final String characteristicUuid = "00002a35-0000-1000-8000-00805f9b34fb";
    private static final String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Written unchanged to descriptorUuid by onServicesDiscovered.
     */
    public static final byte[] enableNotifyBytes = new byte[]{(byte) 2, (byte) 0};
    private String deviceName = "Yuwell";

    public YuwellBloodPressureDriver(Context context) {
        this(context, null);
    }

    public YuwellBloodPressureDriver(Context context, DeviceConfig config) {
        super(context, config);

        Logger.e(tag, "deviceName =" + deviceName);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        super.enableNotificationOfCharacteristic(dataCallback, serviceUuid,characteristicUuid);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        super.enableNotificationOfDescriptor(dataCallback, serviceUuid, characteristicUuid,descriptorUuid);
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.enableNotificationOfCharacteristic(dataCallback);
        // Runs after the characteristic step; this driver never calls its own
        // enableNotificationOfDescriptor.
        writeDataToDescriptor(dataCallback,enableNotifyBytes);
    }

    @Override
    public String parse(int UUID_TYPE, String value) {
        JSONObject json = new JSONObject();
        switch (UUID_TYPE) {
            case 4:
                Logger.e(tag,  " parse ------ data "+value);
                // A frame needs at least sixteen tokens or indexing throws; token 0 is never read.
                String[] split = value.split(" ");

                // Each reading is the sum of two hex tokens; for example, "1E 78 00 50 00" gives
                // gaoya 0x78+0x00 = 120 and diya 0x50+0x00 = 80.
                int gaoya = parseHexInt(split[1]) +parseHexInt(split[2]);
                int diya = parseHexInt(split[3]) + parseHexInt(split[4]);
                int pulse1 = parseHexInt(split[5]);
                int pulse2 = parseHexInt(split[6]);

                // xinlv sums tokens 14 and 15 the same way; unlike FsrkbBloodPressureDriver there
                // is no deviceType -1 case, so every type-4 frame reports 3.
                int xinlv = parseHexInt(split[14]) + parseHexInt(split[15]);
                try {
                    json.put("deviceType", 3);
                    json.put("gaoya", gaoya);
                    json.put("diya", diya);

                    json.put("xinlv", xinlv);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }



                break;
        }

        // Any UUID_TYPE other than 4 returns "{}".
        return json.toString();
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        super.readDataFromCharacteristic(dataCallback, serviceUuid, characteristicUuid);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        super.readDataFromDescriptor(dataCallback, serviceUuid,characteristicUuid, descriptorUuid);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] value) {
        super.writeDataToCharacteristic(dataCallback,serviceUuid, characteristicUuid, value);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] value) {
        super.writeDataToDescriptor(dataCallback, serviceUuid, characteristicUuid, descriptorUuid, value);
    }
}
