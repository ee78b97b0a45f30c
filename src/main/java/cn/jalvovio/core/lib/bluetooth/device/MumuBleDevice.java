/*
 * Drives a blood-pressure meter through the base class GATT helpers on one service. When services
 * are discovered it enables notifications on NOTIFY_CHAR_UUID, writes INIT_CMD_1 and INIT_CMD_2,
 * reads READ_CHAR_UUID and then writes START_CMD, all with the same callback. Incoming data of
 * dataType 4 arrives as space-separated hex tokens that parse turns into a JSON reading; other
 * types give null.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * parse returns the reading as JSON (deviceType 3, gaoya, diya, xinlv), as the other blood pressure
 * drivers do. Writes go to NOTIFY_CHAR_UUID, and reads use READ_CHAR_UUID.
 */
public class MumuBleDevice extends BaseBleDevice {
    // 三个起始地址
    private static final String SERVICE_UUID = "00001810-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_CHAR_UUID = "00002a50-0000-1000-8000-00805f9b34fb";
    private static final String READ_CHAR_UUID = "00002a51-0000-1000-8000-00805f9b34fb";

    private static final String CCC_DESCRIPTOR_UUID = "";

    private String defaultName = "MUMU-BLE";
    private String defaultMac = "";

    public static final byte[] INIT_CMD_1 = new byte[] { (byte)0xFA, 0x01, 0x05, (byte)0xFA };
    public static final byte[] INIT_CMD_2 = new byte[] { (byte)0xFA, 0x02, 0x04, (byte)0xFA };
    public static final byte[] START_CMD = new byte[] { (byte)0xFA, 0x20, 0x00, 0x1A, (byte)0xFA };


    /**
     * The byte cast makes values 0x80 and above negative, e.g. "C8" gives -56. Callers use these
     * signed values.
     */
    private static byte parseHexByte(String hexStr) {
        return (byte) Integer.parseInt(hexStr, 16);
    }
    /**
     * Without a byte cast a two-digit token stays in 0..255, e.g. "C8" gives 200, so the halves of
     * the 16-bit values below never go negative.
     */
    private static int parseHexInt(String hexStr) {
        return Integer.parseInt(hexStr, 16);
    }

    public MumuBleDevice(Context context) {
        this(context, null);
    }

    public MumuBleDevice(Context context, DeviceConfig config) {
        super(context, config);
        setDeviceName(defaultName);
        setDeviceMac(defaultMac);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        super.enableNotificationOfCharacteristic(callback, SERVICE_UUID, NOTIFY_CHAR_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        super.enableNotificationOfDescriptor(callback, SERVICE_UUID, NOTIFY_CHAR_UUID, CCC_DESCRIPTOR_UUID);;
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        // This method does not wait between steps; it only fixes their order, and each step goes
        // through this class's overrides.
        enableNotificationOfCharacteristic(callback);
        // 写入初始化数据
        writeDataToCharacteristic(callback, INIT_CMD_1);
        writeDataToCharacteristic(callback, INIT_CMD_2);

        // 读取
        readDataFromCharacteristic(callback);

        writeDataToCharacteristic(callback, START_CMD);
    }

    @Override
    public String parse(int dataType, String data) {
        JSONObject jsonObject = new JSONObject();
        switch (dataType) {
            case 4:
                Logger.error(tag, " parse ------ data "+ data);
                // Needs at least 16 tokens, since index 15 is read. Each value is an unsigned 16-bit
                // combination of two bytes, high byte first. For example, "00 78" gives 120.
                String[] mumuData = data.split(" ");
                // For example, tokens 1 and 2 of "01 2C" give (1 << 8) | 44 = 300.
                int sbp = (parseHexInt(mumuData[1]) << 8) | parseHexInt(mumuData[2]); // 高压
                int dbp = (parseHexInt(mumuData[3]) << 8) | parseHexInt(mumuData[4]); // 低压
                int cl = parseHexByte(mumuData[5]); // cl
                int oxy = parseHexByte(mumuData[6]); // 血氧 需要转10进制
                // Heart rate comes from tokens 14 and 15 in the same high-byte-first way; tokens 7
                // to 13 are not read.
                int hr = (parseHexInt(mumuData[14]) << 8) | parseHexInt(mumuData[15]); // 心率 需要转10进制


                try {
                    jsonObject.put("deviceType", 3);
                    jsonObject.put("gaoya", sbp);
                    jsonObject.put("diya", dbp);
                    jsonObject.put("xinlv", hr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            default:
                break;
        }
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
        super.readDataFromCharacteristic(callback, SERVICE_UUID, READ_CHAR_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
        super.readDataFromDescriptor(callback, SERVICE_UUID, NOTIFY_CHAR_UUID, CCC_DESCRIPTOR_UUID);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] cmd) {
        super.writeDataToCharacteristic(callback, SERVICE_UUID, NOTIFY_CHAR_UUID, cmd);
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] cmd) {
        super.writeDataToDescriptor(callback, SERVICE_UUID, NOTIFY_CHAR_UUID, CCC_DESCRIPTOR_UUID, cmd);
    }
}
