/*
 * Wraps a blood pressure cuff reached over BLE, binding each read, write, notify and descriptor
 * call to one fixed service, its measurement characteristic and that characteristic's client
 * configuration descriptor. Once services are discovered, indications on the measurement
 * characteristic are turned on. Each incoming frame reaches parse as space-separated hex text and
 * is turned into a JSON object of systolic, diastolic and pulse values.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureDevice extends BaseBluetoothDevice {
    private String deviceName = "BLEsmart";

    public BloodPressureDevice(Context context) {
        this(context, null);
    }

    public BloodPressureDevice(Context context, DeviceConfig config) {
        super(context, config);

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    /**
     * 蓝牙血压 uuid
     */
    private static final String BP_SERVICE_UUID = "00001810-0000-1000-8000-00805f9b34fb";
    private static final String BP_MEASUREMENT_UUID = "00002a35-0000-1000-8000-00805f9b34fb";
    private static final String CCCD_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    public static final byte[] ENABLE_COMMAND = {0x02, 0x00};

    private static byte parseHexByte(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }

    private static int parseHexInt(String hex) {
        return Integer.valueOf(hex, 16).intValue();
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        // The measurement characteristic is subscribed with indications, through the base class's
        // indicate call, even though this override is named for notifications.
        super.enableIndicateOfCharacteristic(dataCallback, BP_SERVICE_UUID, BP_MEASUREMENT_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        super.enableNotificationOfDescriptor(dataCallback, BP_SERVICE_UUID, BP_MEASUREMENT_UUID, CCCD_UUID);
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        // Subscribing is the only step taken after discovery; no command is written to the cuff.
        enableNotificationOfCharacteristic(dataCallback);
    }

    @Override
    public String parse(int type, String data) {
        JSONObject parseResult = new JSONObject();

        // Only type 6 is handled; any other type returns the text of an empty JSON object, "{}".
        switch (type) {
            case 6:  // 血压测量
                Logger.error(tag, " parse ------ data " + data);
                // Tokens are two-digit hex bytes separated by single spaces; a frame with fewer
                // than 16 tokens throws ArrayIndexOutOfBoundsException here or below.
                final String[] splitStr = data.split(" ");
                // Each value is the sum of two byte fields: tokens "78 00" give 0x78 + 0x00 = 120
                // for gaoya, while diya uses tokens 3–4 and xinlv uses tokens 14–15.
                int gaoya = parseHexInt(splitStr[1]) + parseHexInt(splitStr[2]);
                int diya = parseHexInt(splitStr[3]) + parseHexInt(splitStr[4]);
                int year = parseHexInt(splitStr[5]);
                int month = parseHexInt(splitStr[6]);
                int xinlv = parseHexInt(splitStr[14]) + parseHexInt(splitStr[15]);

                try {
                    // deviceType 3 tags the result for the caller; a JSONException leaves a partly
                    // filled object, which is still returned.
                    parseResult.put("deviceType", 3);
                    parseResult.put("gaoya", gaoya);
                    parseResult.put("diya", diya);
                    parseResult.put("xinlv", xinlv);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        return parseResult.toString();
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        super.readDataFromCharacteristic(dataCallback, BP_SERVICE_UUID, BP_MEASUREMENT_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        super.readDataFromDescriptor(dataCallback, BP_SERVICE_UUID, BP_MEASUREMENT_UUID, CCCD_UUID);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] data) {
        super.writeDataToCharacteristic(dataCallback, BP_SERVICE_UUID, BP_MEASUREMENT_UUID, data);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {
        super.writeDataToDescriptor(dataCallback, BP_SERVICE_UUID, BP_MEASUREMENT_UUID, CCCD_UUID, data);
    }
}
