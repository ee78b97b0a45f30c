/*
 * Configures one GATT service for a BLE reading device: notifications and reads use its notify
 * characteristic, and writes use its write characteristic. When services are discovered it enables
 * notification on that characteristic and its client-config descriptor, then writes the one-byte
 * COMMAND_A. Incoming data reaches parse as space-separated hex tokens. A function-4 frame with at
 * least five tokens becomes a JSON string with deviceType 3 and three readings, unless the diya
 * value is one that isCheckError flags; every other case returns null.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

public class BloodPressureMonitor extends BaseBleDevice {

    public BloodPressureMonitor(Context context) {
        this(context, null);
    }

    public BloodPressureMonitor(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        // Instance field initializers run after super returns, so deviceName already holds
        // "YMETECH" here; deviceAddress has no initializer.
        super.setDeviceName(deviceName);
        super.setDeviceMac(deviceAddress);
    }

    private static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_CHAR_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_CHAR_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    private static final String CLIENT_CONFIG_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Each command is a single byte that hexToBytes parses from its hex text.
     */
    public static final byte[] COMMAND_A = hexToBytes("A");

    public static final byte[] COMMAND_B = hexToBytes("B");

    private String deviceAddress;
    private String deviceName = "YMETECH";

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        super.enableNotificationOfCharacteristic(callback, SERVICE_UUID, NOTIFY_CHAR_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        super.enableNotificationOfDescriptor(callback, SERVICE_UUID, NOTIFY_CHAR_UUID, CLIENT_CONFIG_DESCRIPTOR_UUID);
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        // Notification on the characteristic and then its descriptor is requested before the first
        // command is written, so a reply to COMMAND_A can be delivered; the write goes through
        // this class's override and so to the write characteristic.
        enableNotificationOfCharacteristic(callback);
        enableNotificationOfDescriptor(callback);
        writeDataToCharacteristic(callback, COMMAND_A);
    }

    @Override
    public String parse(int function, String data) {
        JSONObject resultDataJson = new JSONObject();
        switch (function) {
            case 4://血压测量返回
                Logger.error(tag, " parse ------ data " + data);
                // Null or empty data, and any function other than 4, fall through to the final
                // return null.
                if (!TextUtils.isEmpty(data)) {
                    String[] len = data.split(" ");
                    // Frames with fewer than five tokens are ignored; a token that is not valid
                    // hex makes hexToInt throw a NumberFormatException, which only the
                    // JSONException catch does not stop.
                    if (len.length >= 5) {
                        //01 0D 09 82 55
                        int gaoya = hexToInt(len[3]);
                        int diya = hexToInt(len[4]);
                        int xinlv = hexToInt(len[2]);

                        // Only diya is checked; a flagged value drops the whole frame and parse
                        // returns null.
                        if (!isCheckError(diya)) {
                            try {
                                resultDataJson.put("deviceType", 3);
                                resultDataJson.put("gaoya", gaoya);
                                resultDataJson.put("diya", diya);
                                resultDataJson.put("xinlv", xinlv);
                                return resultDataJson.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
                break;
        }
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
        super.readDataFromCharacteristic(callback, SERVICE_UUID, NOTIFY_CHAR_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
        super.readDataFromDescriptor(callback, SERVICE_UUID, NOTIFY_CHAR_UUID, CLIENT_CONFIG_DESCRIPTOR_UUID);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] data) {
        super.writeDataToCharacteristic(callback, SERVICE_UUID, WRITE_CHAR_UUID, data);
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] data) {
        super.writeDataToDescriptor(callback, SERVICE_UUID, WRITE_CHAR_UUID, CLIENT_CONFIG_DESCRIPTOR_UUID, data);
    }

    // parses the whole hex string into a single command byte
    private static byte[] hexToBytes(String hex) {
        // The whole string is read as one base-16 number, and the mask keeps only its low 8 bits,
        // so "1FF" would give 0xFF.
        return new byte[]{(byte) (Integer.parseInt(hex, 16) & 0xFF)};
    }

    private static int hexToInt(String hex) {
        return Integer.valueOf(hex, 16);
    }

    /**
     * True for exactly eight values (1, 2, 3, 5 and 225 to 228), false for all others.
     */
    public static boolean isCheckError(int goal) {
        if (goal == 225 || goal == 226 || goal == 227 || goal == 228 || goal == 1 || goal == 2 || goal == 3 || goal == 5) {
            return true;
        }
        return false;
    }
}
