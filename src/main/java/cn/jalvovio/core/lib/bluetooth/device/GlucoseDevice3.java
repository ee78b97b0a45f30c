/*
 * Connects a glucose meter through the base class's generic GATT calls, always passing this
 * class's fixed service, write, notify and descriptor UUIDs. When services are discovered,
 * notifications are enabled on the notify characteristic and its descriptor, and the servicesReady
 * flag is armed. parse turns type-4 notify packets, given as space-separated hex bytes, into a
 * JSON reading and disarms the flag. Only the first matching packet after each discovery yields a
 * value; other packets give "{}".
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GlucoseDevice3 extends BaseBluetoothDevice {
    private String defaultName = "BeneCheck";
    private String defaultMac = "";

    /**
     * All four UUIDs use the Bluetooth base UUID form. Reads, notifications and descriptor calls
     * go to notifyUuid; only the write methods use writeUuid.
     */
    private static final String serviceUuid = "00001000-0000-1000-8000-00805f9b34fb";
    private static final String writeUuid = "00001001-0000-1000-8000-00805f9b34fb";
    private static final String notifyUuid = "00001002-0000-1000-8000-00805f9b34fb";
    private static final String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";

    public GlucoseDevice3(Context context) {
        this(context, null);
    }

    public GlucoseDevice3(Context context, DeviceConfig config) {
        super(context, config);
        setDeviceName(defaultName);
        setDeviceMac(defaultMac);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        Logger.error(tag, "enableNotificationOfCharacteristic ------------- ");

        super.enableNotificationOfCharacteristic(dataCallback, serviceUuid, notifyUuid);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        super.enableNotificationOfDescriptor(dataCallback, serviceUuid, notifyUuid, descriptorUuid);
    }

    /**
     * One-shot gate between discovery and parse: set last in onServicesDiscovered and cleared by
     * the first accepted reading, so later matching packets are ignored until services are
     * discovered again.
     */
    private boolean servicesReady = false;
    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {

        enableNotificationOfCharacteristic(dataCallback);
        enableNotificationOfDescriptor(dataCallback);
        // Armed only after both enable calls have returned.
        servicesReady = true;
    }

    @Override
    public String parse(int UUID_TYPE, String address) {
        Logger.error(tag, "UUID_TYPE==" + UUID_TYPE + " 百捷血糖仪 数据解析 " + address);

        JSONObject json = new JSONObject();

        switch (UUID_TYPE) {
            case 4:
                String[]
                    bg = address.split(" ");
                Logger.error(tag, "bg.length==" + bg.length);
                int[] notify = new int[bg.length];
                for (int i = 0; i < bg.length; i++) {
                    // Each token must be a hex byte such as "5A", or NumberFormatException is
                    // thrown. A packet needs at least five tokens for the byte-4 check below, and
                    // nineteen for a reading.
                    notify[i] = Integer.parseInt(bg[i], 16);
                }
                Logger.error(tag, "notify[4]==" + notify[4]);

                // Only one reading is taken after the services were discovered
                if ((notify[4] == 64 || notify[4] == 65) && servicesReady) {
                    servicesReady = false;
                    // bytes 17 and 18 hold the value, low byte first
                    double low = notify[17], high = notify[18];
                    // Example: byte 17 = 5A (90) and byte 18 = 00 give (90 + 0 * 256) / 18 = 5.0.
                    // Byte 17 = 2C (44) and byte 18 = 01 give (44 + 256) / 18 ≈ 16.67.
                    double test = (low + high * 256) / 18;
                    Logger.error(tag, "test value==" + test);

                    try {
                        json.put("deviceType", 4);
                        json.put("glucoseValue", test);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

        return json.toString();
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        super.readDataFromCharacteristic(dataCallback, serviceUuid, notifyUuid);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        super.readDataFromDescriptor(dataCallback, serviceUuid, notifyUuid, descriptorUuid);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] data) {
        super.writeDataToCharacteristic(dataCallback, serviceUuid, writeUuid, data);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {
        super.writeDataToDescriptor(dataCallback, serviceUuid, writeUuid, descriptorUuid, data);
    }

}
