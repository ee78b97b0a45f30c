/*
 * Drives a body-fat scale by polling rather than by notifications. On service discovery it writes
 * a start command and starts a handler loop that reads the notify characteristic every 1500 ms
 * while connected. Each frame read is passed to parse as hex text, and byte 2 selects a weight
 * frame (2) or a body composition frame (3). A weight frame yields weight and BMI from userData's
 * height and triggers a follow-up command. A body frame triggers a query command, decodes 61
 * signed fixed-point values into the shared result object, and then closes GATT, which also stops
 * the polling loop.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同方 mini 体重秤
 */
public class BodyMiniScale extends BaseBleDevice {
    private String defaultDeviceName = "BodyMini";
    private String defaultDeviceMac = "00:A0:50:18:15:2C";
    private static final String serviceUuid = "0000bca0-0000-1000-8000-00805f9b34fb";
    private static final String writeUuid = "0000bca2-0000-1000-8000-00805f9b34fb";
    private static final String notifyUuid = "0000bca1-0000-1000-8000-00805f9b34fb";
    private static final int HEARTBEAT_DELAY_MS = 1500;
    /**
     * Created lazily on the first parse and never reset, so keys from an earlier weight frame are
     * still present when a body frame is reported.
     */
    private JSONObject result;

    /**
     * Values of the token at index 2 of a frame, as read in parse.
     */
    private interface DataType {
        int WEIGHT = 2;
        int BODY = 3; // 体脂数据
    }

    public BodyMiniScale(Context context) {
        this(context, null);
    }

    public BodyMiniScale(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        setDeviceName(defaultDeviceName);
        setDeviceMac(defaultDeviceMac);
    }

    /**
     * Computes datas[5]*100 + datas[6] + (datas[7]/10 as integer division)/10f. For example, 01 23
     * 32 gives 100 + 35 + 5/10f = 135.5. Math.ceil then rounds up to one decimal place, and fewer
     * than eight tokens gives 0.
     */
    private float parseWeight(String[] datas) {
        float weight = 0;
        if (datas != null && datas.length > 7) {
            weight = Integer.parseInt(datas[5], 16) * 100 + Integer.parseInt(datas[6], 16)
                    + Integer.parseInt(datas[7], 16) / 10 / 10f;
            weight = (float) Math.ceil(10 * weight) / 10;
        }
        return weight;
    }

    /**
     * The JSON is filled before closeBluetoothGatt, and that call also cancels the pending poll.
     */
    private void decodeAndDisconnect(String[] bytes, JSONObject json) {
        decodeBodyComposition(bytes, json);
        closeBluetoothGatt();
    }

    private void decodeBodyComposition(String[] bytes, JSONObject json) {
        Log.e(tag, "decodeUpdata: " + Arrays.toString(bytes));
        if (bytes == null) {
            return;
        }
        // Reads 61 four-token groups starting at token 4: a sign token, then hundreds, units and
        // hundredths. For example, 00 01 02 32 gives 100 + 2 + 0.5 = 102.5, and a sign token of 01
        // gives -102.5. The frame needs at least 248 tokens; a shorter one throws, and parse turns
        // that into null.
        float[] values = new float[61];
        for (int i = 0; i < 61; i++) {
            int commonIndex = 4 + i * 4;
            int sign = Integer.parseInt(bytes[commonIndex], 16);
            Log.e(tag, "decodeUpdata: " + i + " " + commonIndex + " " + bytes[commonIndex] + " " + sign);
            float temp0 = Integer.parseInt(bytes[commonIndex + 1], 16) * 100;
            Log.e(tag, "decodeUpdata: " + i + " " + commonIndex + " " + bytes[commonIndex + 1] + " " + temp0);
            float temp1 = Integer.parseInt(bytes[commonIndex + 2], 16) * 1;
            Log.e(tag, "decodeUpdata: " + i + " " + commonIndex + " " + bytes[commonIndex + 2] + " " + temp1);
            float temp2 = Integer.parseInt(bytes[commonIndex + 3], 16) / 100f;
            if (sign == 0x01) {
                values[i] = 0.0f - (temp0 + temp1 + temp2);
            } else {
                values[i] = temp0 + temp1 + temp2;
            }
            Log.e(tag, "decodeUpdata: " + i + " " + values[i] + " " + sign + " " + temp0 + " " + temp1 + " " + temp2);
        }
        try {
            // Only groups 3, 9, 12, 18 and 28 reach the JSON; the others are decoded but only
            // logged or dropped.
            json.put("muscle", Float.valueOf(values[3])); // 肌肉百分比
            json.put("bone", Float.valueOf(values[9]));
            json.put("water", Float.valueOf(values[12])); // 水分百分比
            json.put("inFat", values[18]); // 内脏脂肪等级
            json.put("bmr", values[28]); // BMR
            Log.e(tag, "decodeUpdata:  arrayOfFloat[29] " + values[29]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设备连接后，立即发送
     */
    private byte[] buildStartCommand() {
        // A fixed eleven-byte frame, sent once in onServicesDiscovered.
        byte[] result = new byte[11];
        result[0] = Integer.valueOf(0XBC).byteValue();
        result[1] = Integer.valueOf(0X01).byteValue();
        result[2] = Integer.valueOf(0X81).byteValue();
        result[3] = Integer.valueOf(0X03).byteValue();
        result[4] = Integer.valueOf(0X31).byteValue();
        result[5] = Integer.valueOf(0X19).byteValue();
        result[6] = Integer.valueOf(0XAA).byteValue();
        result[7] = Integer.valueOf(0XD4).byteValue();
        result[8] = Integer.valueOf(0XC6).byteValue();
        result[9] = Integer.valueOf(0XC8).byteValue();
        result[10] = Integer.valueOf(0XD4).byteValue();
        return result;
    }

    /**
     * Sent after a weight frame has been parsed; the last three bytes stay zero.
     */
    private byte[] buildSetUnitCommand() {
        // Identical to buildQueryCommand except for byte 2.
        byte[] result = new byte[11];
        result[0] = Integer.valueOf(0XBC).byteValue();
        result[1] = Integer.valueOf(0X01).byteValue();
        result[2] = Integer.valueOf(0X82).byteValue();
        result[3] = Integer.valueOf(0X00).byteValue();
        result[4] = Integer.valueOf(0XD4).byteValue();
        result[5] = Integer.valueOf(0XC6).byteValue();
        result[6] = Integer.valueOf(0XC8).byteValue();
        result[7] = Integer.valueOf(0XD4).byteValue();
        return result;
    }

    /**
     * Sent when a body composition frame arrives; the last three bytes stay zero.
     */
    private byte[] buildQueryCommand() {
        byte[] result = new byte[11];
        result[0] = Integer.valueOf(0XBC).byteValue();
        result[1] = Integer.valueOf(0X01).byteValue();
        result[2] = Integer.valueOf(0X83).byteValue();
        result[3] = Integer.valueOf(0X00).byteValue();
        result[4] = Integer.valueOf(0XD4).byteValue();
        result[5] = Integer.valueOf(0XC6).byteValue();
        result[6] = Integer.valueOf(0XC8).byteValue();
        result[7] = Integer.valueOf(0XD4).byteValue();
        return result;
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // Removes any queued poll so the handler loop ends on close.
        handler21.removeMessages(0);
    }

    /**
     * Left empty because data arrives through the periodic reads started in onServicesDiscovered.
     */
    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {

    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        // Stored because parse sends its follow-up commands through deviceCallback, not through a
        // passed-in callback.
        this.deviceCallback = dataCallback;
        writeDataToCharacteristic(dataCallback, buildStartCommand());
        // poll the characteristic every 1.5 s while connected
        Message message = new Message();
        // The callback travels in msg.obj so each handler tick can pass it on to the next.
        message.obj = dataCallback;
        message.what = 0;
        handler21.sendMessageDelayed(message, HEARTBEAT_DELAY_MS);
    }

    @Override
    public String parse(int what, String data) {
        if (result == null) {
            result = new JSONObject();
        }
        try {
            // Set on every call, including calls that later return null.
            result.put("bodyFat", 1);
            if (TextUtils.isEmpty(data)) {
                return result.toString();
            }
            if (data.contains("D4 C6 C8 D4")) {
                // Cuts from the last trailer occurrence onward, e.g. "BC 01 02 … D4 C6 C8 D4"
                // keeps only the part before the trailer. Any trailing space is harmless because
                // split drops trailing empty tokens.
                data = data.substring(0, data.lastIndexOf("D4 C6 C8 D4"));
            }
            Logger.e(tag, "同方mini体重秤，数据解析:" + data);
            String[] dataParts = data.split(" ");
            if (dataParts != null && dataParts.length > 0) {
                // Needs at least three tokens; otherwise the exception is caught below and null is
                // returned.
                int currentDataType = Integer.parseInt(dataParts[2], 16);
                switch (currentDataType) {
                    case DataType.WEIGHT:// 称体重
                        float finalWeight = parseWeight(dataParts);
                        result.put("deviceType", 7);
                        result.put("unit", "kg");
                        result.put("operationType", "1");
                        result.put("weight", finalWeight + "");
                        // Divides the height by 100 before squaring, e.g. 65.0 with a height of
                        // 170 gives 65 / 2.89 ≈ 22.49. A height of 0 gives Infinity, which is
                        // stored as text.
                        float bmi = (float) (finalWeight / ((userData.getHeight()/100.0)*(userData.getHeight()/100.0)));
                        result.put("bmi", bmi + "");
                        writeDataToCharacteristic(deviceCallback, buildSetUnitCommand());
                        break;
                    case DataType.BODY:
                        // Written before decodeAndDisconnect, because that call closes GATT.
                        writeDataToCharacteristic(deviceCallback, buildQueryCommand());
                        decodeAndDisconnect(dataParts, result);
                        // Overwrites the "1" left by an earlier weight frame in the shared result.
                        result.put("operationType", "2");
                        Logger.e(tag, "同方称体脂数据 " + result.toString());
                        break;
                    // An unknown frame type yields null, not the accumulated result.
                    default:
                        return null;
                }
            } else {
                return result.toString();
            }
        } catch (Exception e) {
            return null;
        }
        return result.toString();
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        super.readDataFromCharacteristic(dataCallback, serviceUuid, notifyUuid);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] dataArr) {
        super.writeDataToCharacteristic(dataCallback, serviceUuid, writeUuid, dataArr);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] dataArr) {
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * created the device. Each tick reads once and reschedules itself; it stops once isConnected()
     * is false or when closeBluetoothGatt removes its messages.
     */
    private final Handler handler21 = new Handler() {
        public void handleMessage(Message msg) {
            if (!isConnected()) {
                return;
            }
            DataCallback dataCallback = (DataCallback) msg.obj;
            readDataFromCharacteristic(dataCallback);
            Message message = new Message();
            message.obj = dataCallback;
            message.what = 0;
            handler21.sendMessageDelayed(message, HEARTBEAT_DELAY_MS);
        }
    };
}
