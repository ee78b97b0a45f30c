/*
 * Adapts a LeYu thermometer to the shared BLE device base. Notification, read and write all go to
 * one fixed service and characteristic. Hex strings passed to parse are turned into bytes and fed
 * to a LeYuClass decoder. Each real-time or logged temperature the decoder reports is sent as JSON
 * with deviceType 5 to the stored DataCallback. Characteristic notify, read, write and discovery
 * calls all overwrite that callback, so readings go to whichever one was passed last.
 * closeBluetoothGatt drops the decoder and onServicesDiscovered rebuilds it before enabling
 * notifications, so discovery must follow each new connection.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import com.cem.leyulib.LeYuClass;
import com.cem.leyulib.LeYuDataCallback;
import com.cem.leyulib.LeYuDataLog;
import com.cem.leyulib.LeYuRealData;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LeYuThermometerDevice extends BaseBleDevice {

    /**
     * The constructor hands this name and the empty MAC below to the base setters; neither field
     * is read anywhere else in this class.
     */
    private String deviceName = "LEYU";
    private String deviceMac10 = "";


    private static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";//目标服务uuid
    private static final String CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";//目标特征


    private DataCallback dataCallback;

    public LeYuThermometerDevice(Context c) {
        this(c, null);
    }

    public LeYuThermometerDevice(Context c, DeviceConfig cfg) {
        super(c, cfg);

        initLeYu();
        setDeviceName(deviceName);
        setDeviceMac(deviceMac10);

    }


    /**
     * Builds the decoder only when none exists. The constructor and onServicesDiscovered call
     * this, so a decoder cleared by closeBluetoothGatt is built again on the next connection.
     */
    private void initLeYu() {
        if (leYuClass == null) {
            leYuClass = new LeYuClass();
            // Both reading types produce the same JSON shape, e.g. a Temp of 36.5 gives
            // {"deviceType":5,"temperature":"36.5"} with the temperature as a string; objects of
            // any other class are dropped without a callback.
            leYuClass.setMultimeterDataCallback(new LeYuDataCallback() {

                @Override
                public void onData(Object obj) {
                    if (obj != null) {
                        JSONObject jsonObject = new JSONObject();

                        // 实时测量数据
                        if (obj.getClass().equals(LeYuRealData.class)) {
                            LeYuRealData obj1 = (LeYuRealData) obj;
                            Logger.error(tag, "test" + "====== " + "实时温度" + ":" + obj1.Temp + "°C");

                            try {
                                jsonObject.put("deviceType", 5);
                                jsonObject.put("temperature", (obj1.Temp + ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Without a callback the built JSON is thrown away, so the shared send
                            // at the end is reached only for a known type and a non-null callback.
                            if (dataCallback == null) {
                                return;
                            }
                        } else if (obj.getClass().equals(LeYuDataLog.class)) {// 读数据
                            LeYuDataLog meterDataLog = (LeYuDataLog) obj;
                            Logger.error(tag, "DataLog" + "温度:" + meterDataLog.Temp + "°C");

                            try {
                                jsonObject.put("deviceType", 5);
                                jsonObject.put("temperature", (meterDataLog.Temp + ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (dataCallback == null) {
                                return;
                            }
                        } else {
                            return;
                        }
                        dataCallback.onParseCallback(0, jsonObject.toString(), true);

                    }
                }
            });
        }
    }

    /**
     * Splits on single spaces and parses each token as hex, so "0A FF 10" gives {10, -1, 16},
     * because 255 from "FF" wraps to -1 in the byte cast. An empty string or a doubled space
     * yields an empty token, and Integer.parseInt then throws NumberFormatException.
     */
    public byte[] StringToByteArray(String s) {
        String[] sArray = s.split(" ");
        byte[] bArray = new byte[sArray.length];
        for (int i = 0; i < bArray.length; i++) {
            bArray[i] = (byte) Integer.parseInt(sArray[i], 16);
        }
        return bArray;
    }

    /**
     * 关闭蓝牙
     */
    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // With the decoder cleared, parse skips buffering until onServicesDiscovered builds a new
        // one.
        leYuClass = null;
    }

    /**
     * 特征值通知
     */
    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
        super.enableNotificationOfCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID);
    }

    /**
     * 描述通知
     */
    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {

    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
        // Rebuilds the decoder before notifications start, so the first bytes passed to parse have
        // a decoder to go to.
        initLeYu();
        enableNotificationOfCharacteristic(dataCallback);
    }

    @Override
    public String parse(int requestCode, String hexStr) {
        JSONObject jsonObject = new JSONObject();
        // Only request code 4 is decoded. The JSON object stays empty in every case, so the return
        // is always "{}", and readings are delivered only through the callback registered in
        // initLeYu.
        switch (requestCode) {
            case 4://读取测量结果
                byte[] tt = StringToByteArray(hexStr);
                if (leYuClass != null) {
                    leYuClass.AddMeterBuffer(tt);
                }
                break;
            default:
                break;
        }
        return jsonObject.toString();
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
        super.readDataFromCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {

    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] bytes) {
        this.dataCallback = dataCallback;
        super.writeDataToCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID, bytes);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] bytes) {

    }

    /**
     * This null initializer runs right after super(c, cfg) returns and before the constructor
     * body, so the decoder that initLeYu builds there is kept.
     */
    private LeYuClass leYuClass = null;
}
