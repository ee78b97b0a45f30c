/*
 * Reads a thermometer on the fff0 service and reports each reply as a JSON temperature.
 * onServicesDiscovered enables notifications on the fff1 characteristic, reads it once, and keeps
 * reading every ten seconds from a Timer until the task sees a lost connection or
 * closeBluetoothGatt cancels it. parse turns the space-separated hex reply into bytes and then a
 * bit string. It reverses and inverts that string, moves the first eight bits to the end, and
 * divides the binary value by 100 to get a one-decimal string.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

//hanyou 温度计
public class YunThermometerDevice extends BaseBluetoothDevice {

    // 服务UUID
    private final static String yunServiceUuid = "0000fff0-0000-1000-8000-00805f9b34fb";
    // 特征UUID 接受数据
    private final static String yunCharacteristicUuid = "0000fff1-0000-1000-8000-00805f9b34fb";
    public BluetoothGattCharacteristic notifyCharacteristic;

    private String deviceName = "yunguanjia";
    private String deviceMac5 = "";
    /**
     * Shared with both polling tasks and closeBluetoothGatt; non-null means a schedule is active
     * and blocks creation of another.
     */
    private Timer pollTimer;


    public YunThermometerDevice(Context mContext) {
        this(mContext, null);
    }

    public YunThermometerDevice(Context mContext, DeviceConfig deviceConfig) {
        super(mContext, deviceConfig);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac5);
    }

    //byte[] 转换为二进制字符串
    public String bytes2BinaryStr(byte[] bArray) {
        String outStr = "";
        int pos = 0;
        for (byte b : bArray) {
            pos = (b & 0xF0) >> 4;
            outStr += nibbleBits[pos];
            pos = b & 0x0F;
            outStr += nibbleBits[pos];
        }
        return outStr;
    }

    private static String[] nibbleBits = {"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"};

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // The cancelled Timer and its task are cleared so a later discovery schedules new ones.
        if (pollTimer != null) {
            // Cancelling stops future runs on the Timer's thread, and a task already running
            // finishes its read.
            pollTimer.cancel();
            pollTimer = null;
            pollTask = null;
        }
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback deviceCallback) {
        Logger.error(tag, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(deviceCallback, yunServiceUuid, yunCharacteristicUuid);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback deviceCallback) {

    }

    @Override
    public void readDataFromDescriptor(DataCallback deviceCallback) {

    }

    @Override
    public void writeDataToDescriptor(DataCallback deviceCallback, byte[] data) {

    }


    @Override
    public void onServicesDiscovered(final DataCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
        enableNotificationOfCharacteristic(deviceCallback);
        readDataFromCharacteristic(deviceCallback);
        // 定义定时读取数据
        if (pollTimer == null) {
            pollTimer = new Timer();
            if (pollTask == null) {
                pollTask = new TimerTask() {
                    @Override
                    public void run() {
                        // On disconnect the task cancels its own Timer and clears both fields, so
                        // the next discovery starts polling again.
                        if (!isConnected()) {
                            if (pollTimer != null) {
                                pollTimer.cancel();
                                pollTimer = null;
                                pollTask = null;
                            }
                        } else {
                            if (deviceCallback != null) {
                                readDataFromCharacteristic(deviceCallback);
                            }
                        }
                    }
                };
            }
            // Ten-second initial delay, then a fixed ten-second period.
            pollTimer.schedule(pollTask, 10 * 1000, 10 * 1000);
        }


    }

    @Override
    public void writeDataToCharacteristic(DataCallback deviceCallback, byte[] data) {
        super.writeDataToCharacteristic(deviceCallback, yunServiceUuid, yunCharacteristicUuid, data);
    }

    /**
     * Reads through the inherited callback field, so it follows the latest callback stored by
     * onServicesDiscovered.
     */
    private TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            if (!isConnected()) {
                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer = null;
                    pollTask = null;
                }
            } else {
                if (deviceCallback != null) {
                    readDataFromCharacteristic(deviceCallback);
                }
            }
        }
    };


    @Override
    public String parse(int UUID_TYPE, String data) {
        Logger.error(tag, " hanyou蓝牙 " + data);
        JSONObject json = new JSONObject();
        String[] values = new String[]{};
        // Skipping split for an empty string avoids a single empty token, which parseInt would
        // reject; with no tokens, parse returns null.
        if (data.length() > 0) {
            values = data.split(" ");
        }
        byte[] datas = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Hex tokens above 7F become negative bytes, and their bit patterns are kept.
            datas[i] = (byte) Integer.parseInt(values[i], 16);
        }
        //app 解析数据，转换为温度值
        if (datas.length > 0) {
            StringBuilder sb = new StringBuilder(datas.length);
            for (byte b : datas) {
                sb.append(String.format("%02X ", b));
            }
            Logger.debug(tag, sb.toString());
            //byte[]转换为二进制字符串
            String binaryStr = bytes2BinaryStr(datas);
            Logger.debug("xyz", "转换为二进制字符串 = " + binaryStr);
            StringBuilder builder = new StringBuilder(binaryStr);
            StringBuilder builder2 = builder.reverse();

            //倒置
            Logger.debug("xyz", "倒序 = " + builder2);
            char[] charB = builder2.toString().toCharArray();
            //按位取反
            for (int i = 0; i < charB.length; i++) {
                if (charB[i] == '0') charB[i] = '1';
                else charB[i] = '0';
            }
            String afterFan = new String(charB);
            Logger.debug("xyz", "char倒序后按位取反 = " + afterFan);
            //前八位后八位位置对换
            String temp = afterFan.substring(0, 8);
            String after = afterFan.substring(8, afterFan.length()) + temp;
            Logger.debug("xyz", "前八位后八位位置对换 = " + after);
            //解析为十进制
            int finaltemp = Integer.parseInt(after, 2);
            Logger.debug("xyz", "最后的十进制值为" + finaltemp);
            String b = "0.0";
            // Rounds to one decimal with HALF_EVEN; the separator is a dot.
            DecimalFormat df = new DecimalFormat(b, new DecimalFormatSymbols(Locale.US));
            // Dividing by a float keeps only float precision: 3655 gives 36.549999..., which
            // formats as "36.5".
            double data3 = finaltemp / 100.0f;
            try {
                String result3 = df.format(data3);
                json.put("deviceType", 5);
                json.put("temperature", result3 + "");
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public void readDataFromCharacteristic(DataCallback deviceCall) {
        super.readDataFromCharacteristic(deviceCall, yunServiceUuid, yunCharacteristicUuid);
    }

}
