/*
 * Talks to a BLE glucose meter over one fixed service, characteristic and descriptor, which each
 * override passes to the base class. onServicesDiscovered keeps its callback and enables
 * notifications. parse then either answers a 20-token handshake frame by writing a fixed reply
 * through that kept callback, or decodes a reading into JSON with parseValue.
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

public class GlucoseDevice4 extends BaseBluetoothDevice {

    private static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    private String deviceName = "Carenovo";
    private String macAddress = "";
    public GlucoseDevice4(Context context) {
        this(context, null);
    }

    public GlucoseDevice4(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        setDeviceName(deviceName);
        setDeviceMac(macAddress);
    }

    /**
     * Takes token 2 as the high byte and token 1 as the low byte, joins them into one hex number
     * and scales it by 0.005. For example, "xx E8 03" gives 0x03E8 = 1000, then "5.0". A null
     * value returns "0.0"; fewer than three tokens throw ArrayIndexOutOfBoundsException.
     */
    private String parseValue(String value) {
        String glucose = "0.0";
        if (value != null) {
            String[] bytes = value.split(" ");
            String high = bytes[2];
            String low = bytes[1];
            String temp = high+low;
            // US symbols keep the decimal separator a dot, so Double.parseDouble in parse reads
            // the result under any locale. Values below 1 print without a leading zero, such as
            // ".5".
            DecimalFormat df = new DecimalFormat("###.0", DecimalFormatSymbols.getInstance(Locale.US));
            float glucoseValue = (float) 0.005 * (Long.parseLong(temp, 16));
            glucose = ""+df.format(glucoseValue);
        }
        return glucose;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        Logger.e(tag, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        super.enableNotificationOfDescriptor(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID, DESCRIPTOR_UUID);
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        // Kept so parse can write the handshake reply, which means this must run before any
        // handshake frame arrives.
        this.deviceCallback = dataCallback;
        enableNotificationOfCharacteristic(deviceCallback);
        enableNotificationOfDescriptor(deviceCallback);
    }

    /**
     * Only uuidType 4 fills the JSON; any other type returns "{}". A 20-byte frame is the meter's
     * handshake: the check below only decides whether to write the fixed 20-byte frame back, and
     * no reading is reported. Any other frame is a reading, which parseValue computes.
     */
    @Override
    public String parse(int uuidType, String value) {
        Logger.e(tag, "UUID_TYPE==" + uuidType + " 柯诺血糖仪 数据解析 "   + value);
        JSONObject jsonObject = new JSONObject();
        double glucoseValue = 0.0;
        switch (uuidType) {
            case 4:
                String[] bytes = value.split(" ");
                if (bytes!= null && bytes.length == 20) {
                    String bytes2 = bytes[2];
                    String bytes3 = bytes[3];
                    String bytes4 = bytes[4];
                    String bytes5 = bytes[5];
                    // Passes when token 2 is "30" or token 3 is "39", and also token 4 is "31" or
                    // token 5 is "30". A 20-token frame that fails this is dropped with no reply.
                    if (("30".equals(bytes2) || "39".equals(bytes3)) && ("31".equals(bytes4) || "30".equals(bytes5))) {
                        byte[] frameBytes = {0x41, 0x41, 0x30, 0x41, 0x31, 0x30, 0x30, 0x43, 0x38, 0x30, 0x30, 0x31, 0x32, 0x44,
                                0x33, 0x43, 0x34, 0x42, 0x35, 0x41};
                        Logger.e(tag, " 柯诺血糖仪 写入数据 " + formatBytes(frameBytes));
                        writeDataToCharacteristic(deviceCallback, frameBytes);
                    }
                    // Callers get null here, not "{}", whether or not the reply was written.
                    return null;
                }
                // A non-hex token in the reading makes Long.parseLong throw, and nothing here
                // catches it.
                glucoseValue = Double.parseDouble(parseValue(value));
                Logger.e(tag, " 柯诺血糖仪 血糖值 " + glucoseValue);
                try {
                    jsonObject.put("deviceType", 4);
                    jsonObject.put("glucoseValue", glucoseValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return jsonObject.toString();
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        super.readDataFromCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        super.readDataFromDescriptor(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID, DESCRIPTOR_UUID);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] data) {
        super.writeDataToCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID, data);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {
        super.writeDataToDescriptor(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID, DESCRIPTOR_UUID, data);
    }
}
