/*
 * Binds a glucose meter to the generic Bluetooth device base by giving one fixed service,
 * characteristic and descriptor UUID to every read, write and notification call, and turns the
 * meter's hex frames into a JSON reading. After service discovery, notifications are switched on
 * for the characteristic and then for its descriptor. Incoming frames then reach parse as
 * space-separated hex strings, and for type 4 parse yields an object with deviceType 4 and
 * glucoseValue.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三诺___血糖仪
 */
public class GlucoseDevice extends BaseBluetoothDevice {
    /**
     * The constructor pushes these defaults into the base class through its setters, so the device
     * starts with this name and an empty MAC.
     */
    private String deviceName = "Dortano";
    private String deviceMac17 = "";
    /**
     * All six characteristic and descriptor overrides pass these same three UUIDs, so changing one
     * changes every call.
     */
    private final static String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private final static String CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private final static String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    public GlucoseDevice(Context context) {
        this(context, null);
    }

    public GlucoseDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac17);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        Logger.e(tag, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID);
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        super.readDataFromCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] data) {
        super.writeDataToCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID, data);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        super.enableNotificationOfDescriptor(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID, DESCRIPTOR_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        super.readDataFromDescriptor(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID, DESCRIPTOR_UUID);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {
        super.writeDataToDescriptor(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID, DESCRIPTOR_UUID, data);
    }

    /**
     * Characteristic notification is enabled before the descriptor one, and both go through the
     * overrides above, so they use the fixed UUIDs.
     */
    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        enableNotificationOfCharacteristic(dataCallback);
        enableNotificationOfDescriptor(dataCallback);
    }

    /**
     * Only uuidType 4 fills the object; any other type returns "{}". The input is hex byte tokens
     * separated by single spaces.
     */
    @Override
    public String parse(int uuidType, String dataStr) {
        Logger.e(tag, "UUID_TYPE==" + uuidType + " 三诺WL_1血糖仪 数据解析 " + dataStr);
        JSONObject object = new JSONObject();
        switch (uuidType) {
            case 4:
                double result = 0;
                String[] strs = dataStr.split(" ");
                // Token 5 selects the frame kind, and frames of any other kind report 0. Input
                // with fewer than six tokens throws ArrayIndexOutOfBoundsException, and a kind-4
                // frame needs at least thirteen tokens.
                int i = parseHexByte(strs[5]);
                if (i == 4) {
                    String hight = strs[11];
                    String low = strs[12];
                    Logger.e(tag, hight + " " + (parseHexByte(hight) * 256L));
                    Logger.e(tag, low + " " + Integer.parseInt(low, 16));
                    // Tokens 11 and 12 form a big-endian 16-bit value in tenths: "01" and "2C"
                    // give 256 + 44 = 300, reported as 30.0.
                    result = (Integer.parseInt(hight, 16) * 256L + Integer.parseInt(low, 16)) / 10.0;
                    Logger.e("test","test value=="+result);
                }
                Logger.e(tag, " 三诺WL_1血糖仪 血糖值 " + result);
                try {
                    object.put("deviceType", 4);
                    object.put("glucoseValue", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return object.toString();
    }

    private String formatGlucose(String dataStr) {
        if (dataStr != null) {
            String[] strs = dataStr.split(" ");
            DecimalFormat df = new DecimalFormat("###.0", DecimalFormatSymbols.getInstance(Locale.US));
            String value = strs[2] + strs[1];
            float d2 = Long.parseLong(value, 16);
            return "" + df.format(d2 * 0.005f);
        }
        return "0.0";
    }

    /**
     * The result is cast to a signed byte, so "7F" gives 127 but "80" and above wrap to negative
     * values.
     */
    private static byte parseHexByte(String strHex) {
        return (byte) Integer.parseInt(strHex, 16);
    }
}
