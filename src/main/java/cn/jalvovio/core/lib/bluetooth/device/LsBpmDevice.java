/*
 * Drives a blood-pressure meter through the base class GATT helpers on one service: service
 * discovery turns on indications of MEASURE_CHAR_UUID, reads go to FEATURE_CHAR_UUID, and writes
 * go to MEASURE_CHAR_UUID. parse turns a space-separated hex string of dataType 6 into a JSON
 * reading and returns null for every other type. The descriptor read and write overrides do
 * nothing.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LsBpmDevice extends BaseBleDevice {
    // 三个起始地址
    private static final String SERVICE_UUID = "00001810-0000-1000-8000-00805f9b34fb";
    private static final String MEASURE_CHAR_UUID = "00002a35-0000-1000-8000-00805f9b34fb";
    private static final String FEATURE_CHAR_UUID = "00002a49-0000-1000-8000-00805f9b34fb";


    private String defaultName = "LS BPM";
    private String defaultMac = "";


    /**
     * Values 0x80 and above wrap negative, e.g. "8C" becomes -116, so callers mask with 0xFF. A
     * non-hex token throws NumberFormatException, and a longer one keeps only its low byte.
     */
    private static byte parseHexByte(String hexStr) {
        return (byte) Integer.parseInt(hexStr, 16);
    }

    public LsBpmDevice(Context context) {
        this(context, null);
    }

    public LsBpmDevice(Context context, DeviceConfig config) {
        super(context, config);
        // Going through the setters makes the base class hold defaultName and defaultMac until the
        // caller sets others.
        setDeviceName(defaultName);
        setDeviceMac(defaultMac);
    }


    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        // Uses indications rather than notifications on the measurement characteristic, through
        // the base class indicate helper.
        super.enableIndicateOfCharacteristic(callback, SERVICE_UUID, MEASURE_CHAR_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        // FEATURE_CHAR_UUID fills the third UUID argument of the base helper, the slot
        // MiScaleDevice fills with a descriptor UUID.
        super.enableNotificationOfDescriptor(callback, SERVICE_UUID, MEASURE_CHAR_UUID, FEATURE_CHAR_UUID);;
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        // Only the indication is enabled here; no write or read is issued at this point.
        enableNotificationOfCharacteristic(callback);
    }

    @Override
    public String parse(int dataType, String data) {
        Logger.error(tag, " parse ------ data   "+ data);
        JSONObject jsonObject = new JSONObject();
        switch (dataType) {
            case 6:
                // Handles dataType 6 only and needs at least 15 tokens. Each value is a single
                // byte read as unsigned, so 0x80 and above stay positive, e.g. "8C" gives 140. The
                // keys match BpDevice's measure result.
                String[] bpmData = data.split(" ");
                // Token 0 and tokens 2 and 4 to 13 are not read; a shorter string throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                int sbp = parseHexByte(bpmData[1]) & 0xFF; // 高压
                int dbp = parseHexByte(bpmData[3]) & 0xFF; // 低压

                int hr = parseHexByte(bpmData[14]) & 0xFF; // 心率 需要转10进制

                try {
                    jsonObject.put("deviceType", 3);
                    jsonObject.put("gaoya",sbp);
                    jsonObject.put("diya",dbp);
                    jsonObject.put("xinlv",hr);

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
        super.readDataFromCharacteristic(callback, SERVICE_UUID, FEATURE_CHAR_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] cmd) {
        super.writeDataToCharacteristic(callback, SERVICE_UUID, MEASURE_CHAR_UUID, cmd);
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] cmd) {
    }
}
