/*
 * Drives a GATT peripheral on service FFF0, where characteristic FFF6 handles both notifications
 * and writes, and turns its notification frames into JSON. When services are discovered, it
 * enables notification on the characteristic, then on its descriptor, and then writes two fixed
 * command frames built by StringToByteArray, in that order. Every read and write override fixes
 * the service, characteristic and descriptor UUIDs and then delegates to BaseBluetoothDevice.
 * Incoming hex text goes through parse, which acts only on transfers of type 4 and returns a JSON
 * string, "{}" for anything it does not recognise.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FsrkbBloodPressureDriver extends BaseBluetoothDevice {


    private static final String serviceUuid = "0000FFF0-0000-1000-8000-00805f9b34fb";
    /**
     * Same UUID as notifyUuid, so reads, writes and notifications all target the one
     * characteristic.
     */
    private static final String notifyUuid = "0000FFF6-0000-1000-8000-00805f9b34fb";
    private static final String writeUuid = "0000FFF6-0000-1000-8000-00805f9b34fb";
    private static final String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";

    private String deviceName = "FSRKB_BT";
    private String deviceMac = null;

    public FsrkbBloodPressureDriver(Context context) {
        this(context, null);
    }

    public FsrkbBloodPressureDriver(Context context, DeviceConfig config) {
        super(context, config);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }


    /**
     * Splits on single spaces and parses each token as hex, so "B0 ce" gives 0xB0 and 0xCE, the
     * latter cast to byte -50; a double space produces an empty token and a NumberFormatException.
     */
    public byte[] StringToByteArray(String string) {//字符串转byte[]
        String[] s = string.split(" ");
        byte[] b = new byte[s.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s[i], 16);
            Logger.e(tag,"StringToByteArray　"+i+"  "+b[i]);
        }
        return b;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        super.enableNotificationOfCharacteristic(dataCallback,serviceUuid,notifyUuid);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        super.enableNotificationOfDescriptor(dataCallback, serviceUuid, notifyUuid, descriptorUuid);
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.enableNotificationOfCharacteristic(dataCallback);
        this.enableNotificationOfDescriptor(dataCallback);
        // Written only after both notification steps and in this order; the bytes are sent as
        // given and are not interpreted here.
        this.writeDataToCharacteristic(dataCallback,StringToByteArray("BE B0 01 B0 ce"));
        this.writeDataToCharacteristic(dataCallback,StringToByteArray("BE B0 01 C0 36"));
    }

    @Override
    public String parse(int UUID_TYPE, String value) {
        JSONObject json = new JSONObject();
        switch (UUID_TYPE) {
            case 4:
                Logger.e(tag,  " parse ------ data "+value);
                String[] HexValue = value.split(" ");
                int[] buffer = new int[HexValue.length];
                for (int i = 0; i < HexValue.length; i++) {
                    buffer[i] = Integer.parseInt(HexValue[i], 16);
                }
                // Byte 3 selects the frame kind; only 0xcc produces output, and every other kind
                // leaves the JSON as "{}".
                int type = buffer[3];
                switch (type) {
                    case 0xcc:
                    final int gaoya = buffer[4];
                    final int diya = buffer[5];
                    final int xinlv = buffer[6];
                        try {
                            // A nonzero first reading with both others zero is reported only as
                            // deviceType -1, with no readings; for example, "00 00 00 CC 78 50 48"
                            // gives gaoya 120, diya 80, xinlv 72 and deviceType 3.
                            if(gaoya != 0 && diya ==0 && xinlv ==0){
                                json.put("deviceType", -1);
                            }else{
                                json.put("deviceType", 3);
                                json.put("gaoya", gaoya);
                                json.put("diya", diya);
                                json.put("xinlv", xinlv);
                            }

                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }

                break;
        }

        return json.toString();
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        super.readDataFromCharacteristic(dataCallback,serviceUuid,notifyUuid);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        super.readDataFromDescriptor(dataCallback,serviceUuid,writeUuid,descriptorUuid);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] value) {
        super.writeDataToCharacteristic(dataCallback,serviceUuid,writeUuid,value);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] value) {
        super.writeDataToDescriptor(dataCallback,serviceUuid,writeUuid,descriptorUuid,value);
    }
}
