/*
 * Drives a GATT peripheral on service FFE0, where characteristic FFE1 both notifies and accepts
 * writes, and turns its frames into JSON. onServicesDiscovered enables notification on the
 * characteristic and its descriptor and then arms the canDo flag. parse reads the frame kind at
 * byte 3: kind 2 re-arms the flag, kind 6 yields one reading only while the flag is armed and then
 * disarms it, kind 4 reports deviceType -1, and kind 8 makes the driver write a fixed reply frame
 * back. The remaining overrides delegate to BaseBluetoothDevice with these UUIDs fixed.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GlucoseMeterDriver extends BaseBluetoothDevice {

    private String deviceName = "JHBG";
    private String deviceMac = "";
    private static final String serviceUuid = "0000FFE0-0000-1000-8000-00805f9b34fb";
    private static final String characteristicUuid = "0000FFE1-0000-1000-8000-00805f9b34fb";
    private static final String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Gate shared by onServicesDiscovered and parse: after one kind-6 reading is reported, no
     * further reading is produced until a kind-2 frame or a new service discovery sets it again.
     */
    private boolean canDo = false;

    public GlucoseMeterDriver(Context context) {
        this(context, null);
    }

    public GlucoseMeterDriver(Context context, DeviceConfig config) {
        super(context, config);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }



    /**
     * Turns space-separated hex tokens into bytes and logs each one; for example, "A5 1A" gives
     * -91 and 26 after the byte cast.
     */
    public byte[] StringToByteArray(String string) {//字符串转byte[]
        String[] s = string.split(" ");
        byte[] b = new byte[s.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s[i], 16);
            Logger.e(tag, "StringToByteArray　" + i + "  " + b[i]);
        }
        return b;
    }

    /**
     * 蓝牙开启通知
     */
    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        Logger.e(tag, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(dataCallback, serviceUuid, characteristicUuid);
    }

    /**
     * 写入数据，开启写通道
     */
    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        super.enableNotificationOfDescriptor(dataCallback, serviceUuid, characteristicUuid, descriptorUuid);
    }

    /**
     * 扫描发现服务后调用
     */
    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.enableNotificationOfCharacteristic(dataCallback);
        this.enableNotificationOfDescriptor(dataCallback);
        canDo = true;
    }

    /**
     * 接收数据后调用
     */
    @Override
    public String parse(int UUID_TYPE, String value) {
        Logger.e(tag, "UUID_TYPE==" + UUID_TYPE + " 一安血糖仪" + " 数据解析 " + value);

        JSONObject json = new JSONObject();
        // Only type 4 transfers are parsed; any other value returns "{}".
        switch (UUID_TYPE) {
            case 4:
                String[] HexValue = value.split(" ");
                int[] buffer = new int[HexValue.length];
                for (int i = 0; i < HexValue.length; i++) {
                    buffer[i] = Integer.parseInt(HexValue[i], 16);
                }
                // Reading byte 3 needs at least four tokens, and the kind-6 branch needs at least
                // thirteen.
                int tipe = buffer[3];
                Logger.e(tag, " 一安血糖仪 type ===" + tipe);
                switch (tipe) {
                    case 4: {
                        int mode = buffer[4];
                        try {
                            json.put("deviceType", -1);
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 2: {
                        // Kind 2 only re-arms the gate, and the method returns "{}".
                        this.canDo = true;
                        break;
                    }
                    case 6: {
                        if (this.canDo) {
                            // 血糖
                            double bloodSugar = (buffer[11] * 256 + buffer[12]) / 10.0d;
                            Logger.e(tag, " 一安血糖仪 血糖值 " + bloodSugar);


                            try {
                                json.put("deviceType", 4);
                                json.put("glucoseValue", bloodSugar);

                                // Disarming before returning means a repeated kind-6 frame
                                // produces "{}" instead of a second reading.
                                this.canDo = false;

                                return json.toString();
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    }
                    case 8: {
                        // The reply is written through deviceCallback rather than a
                        // caller-supplied callback, and this frame itself still returns "{}".
                        writeDataToCharacteristic(deviceCallback, StringToByteArray("A5 1A 03 80 10 93"));
                        break;
                    }

                }

                break;
        }


        return json.toString();
    }

    /**
     * 读取特征通道的数据
     */
    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        super.readDataFromCharacteristic(dataCallback, serviceUuid, characteristicUuid);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        super.readDataFromDescriptor(dataCallback, serviceUuid, characteristicUuid, descriptorUuid);
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] value) {
        super.writeDataToCharacteristic(dataCallback, serviceUuid, characteristicUuid, value);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] value) {
        super.writeDataToDescriptor(dataCallback, serviceUuid, characteristicUuid, descriptorUuid, value);
    }
}
