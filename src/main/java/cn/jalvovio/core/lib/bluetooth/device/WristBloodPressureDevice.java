/*
 * Reads a wrist blood pressure meter through the base class's generic GATT calls on one fixed
 * service, with a preset default name and MAC. When services are discovered, notifications are
 * enabled on the notify characteristic and its descriptor. A fixed command, written as hex text
 * and turned into bytes by StringToByteArray, is then sent through writeDataToCharacteristic,
 * which targets that same characteristic. parse decodes type-4 notify packets whose byte 2 is "29"
 * into three values and returns them as JSON with deviceType 3; other packets give "{}". The
 * descriptor read and write overrides do nothing.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WristBloodPressureDevice extends BaseBluetoothDevice {
    private String defaultName = "WBP";
    private String defaultMac = "20:91:48:C2:08:06";

    private static final String serviceUuid = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String notifyUuid = "0000fff4-0000-1000-8000-00805f9b34fb";
    private static final String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";

    public WristBloodPressureDevice(Context context) {
        this(context, null);
    }

    public WristBloodPressureDevice(Context context, DeviceConfig config) {
        super(context, config);

        setDeviceName(defaultName);
        setDeviceMac(defaultMac);
    }

    /**
     * The cast keeps the low eight bits, so "FF" becomes -1. Sign extension later leaves bits 0, 1
     * and 3, the ones parse reads, unchanged.
     */
    private static byte parseHexByte(String hexByte) {
        return (byte) Integer.parseInt(hexByte, 16);
    }

    private static int parseHexInt(String hexInt) {
        return Integer.parseInt(hexInt, 16);
    }

    /**
     * Splits on single spaces and parses each token as hex; for example, "AA 06" gives {-86, 6}. A
     * double space yields an empty token and a NumberFormatException.
     */
    public byte[] StringToByteArray(String str) {
        String[] tempStrArr = str.split(" ");
        int sendOne = tempStrArr.length;
        byte sendbt[] = new byte[sendOne];
        for (int i = 0; i < sendOne; i++) {
            sendbt[i] = (byte) Integer.parseInt(tempStrArr[i], 16);
            Logger.error(tag, "StringToByteArray　" + i + "  " + sendbt[i]);
        }

        return sendbt;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        super.enableNotificationOfCharacteristic(dataCallback, serviceUuid, notifyUuid);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        super.enableNotificationOfDescriptor(dataCallback, serviceUuid, notifyUuid, descriptorUuid);
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        enableNotificationOfCharacteristic(dataCallback);
        enableNotificationOfDescriptor(dataCallback);

        writeDataToCharacteristic(dataCallback, StringToByteArray("AA 06 78 00 00 00 00 7E"));
    }

    @Override
    public String parse(int UUID_TYPE, String address) {
        JSONObject json = new JSONObject();
        switch (UUID_TYPE) {
            case 4:
                String[] notify = address.split(" ");

                Logger.error(tag, " parse ------ " + address);
                // Compared as text, so the token must be exactly "29". A packet reaching this
                // check needs at least nine tokens, since index 8 is read.
                if (notify[2].equals("29")) {
                    // bits 0, 1 and 3 of byte 3 are the high bits of the three values
                    int high = (parseHexByte(notify[3]) & 1) * 256 + parseHexInt(notify[5]);
                    int low = (parseHexByte(notify[3]) >> 1 & 1) * 256 + parseHexInt(notify[6]);
                    int rate = (parseHexByte(notify[3]) >> 3 & 1) * 256 + parseHexInt(notify[8]);
                    String result = high + "," + low + "," + rate;

                    try {
                        json.put("deviceType", 3);
                        json.put("gaoya", high);
                        json.put("diya", low);
                        json.put("xinlv", rate);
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

    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] data) {
        // Writes go to notifyUuid, the characteristic that notifications are enabled on.
        super.writeDataToCharacteristic(dataCallback, serviceUuid, notifyUuid, data);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {

    }
}
