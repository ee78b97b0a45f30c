/*
 * Reads a thermometer over one GATT service and turns each reply into a JSON temperature. On
 * service discovery it enables notifications on the data characteristic, reads it once, and starts
 * a Timer that reads it again every ten seconds while the connection lasts. The timer and its task
 * are shared fields that the task itself and closeBluetoothGatt both clear. parse turns
 * space-separated hex tokens into bytes and then into a bit string, which it reverses, inverts and
 * rotates by eight bits. It reads the result as hundredths and formats it to one decimal.
 */
package cn.jalvovio.core.lib.bluetooth.device;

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

//温度计
public class TemperatureDevice extends BaseBluetoothDevice {

    // 服务UUID
    private final static String tempServiceUuid = "0000fff0-0000-1000-8000-00805f9b34fb";
    // 特征UUID 接受数据
    private final static String tempCharacteristicUuid = "0000fff1-0000-1000-8000-00805f9b34fb";


    private String devicePrefix = "TMP-";
    private String deviceLabel = "智能体温计";
    private String deviceMac4 = "";
    /**
     * Null while no polling runs; onServicesDiscovered creates a timer only when this is null, so
     * repeated discoveries do not stack timers.
     */
    private Timer pollTimer;


    public TemperatureDevice(Context mContext) {
        this(mContext, null);
    }

    public TemperatureDevice(Context mContext, DeviceConfig deviceConfig) {
        super(mContext, deviceConfig);
        setDeviceName(devicePrefix);
        setDeviceName(deviceLabel);
        setDeviceMac(deviceMac4);
    }


    /**
     * Writes each byte as eight binary digits, high nibble first, by looking both nibbles up in
     * nibbleBits; 0x3A gives "00111010". The masks keep negative bytes in range, because the
     * sign-extended int is cut to bits 4–7 and 0–3. An empty array gives an empty string.
     */
    public String bytes2BinaryStr(byte[] bArray) {
        String outStr = "";
        int pos = 0;
        for (byte b : bArray) {
            pos = (b & 0xF0) >> 4;
            outStr += nibbleBits[pos];
            pos = b & 0x0F;
            outStr += nibbleBits[pos];
        }
        return
                outStr;
    }

    private static String[] nibbleBits = {"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"};

    @Override
    public void closeBluetoothGatt(){
        super.closeBluetoothGatt();
        // A cancelled Timer cannot schedule again, and an already scheduled TimerTask throws
        // IllegalStateException if scheduled anew, so both are cleared for the next
        // onServicesDiscovered to build fresh ones.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
            pollTask = null;
        }
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback deviceCallback) {
        Logger.error(tag, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(deviceCallback, tempServiceUuid, tempCharacteristicUuid);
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
                        // The task stops its own timer when the connection is gone, so polling
                        // ends even without closeBluetoothGatt.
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
            // First read after ten seconds, then one every ten seconds, on the Timer's own
            // background thread.
            pollTimer.schedule(pollTask, 10 * 1000, 10 * 1000);
        }


    }

    @Override
    public void writeDataToCharacteristic(DataCallback deviceCallback, byte[] data) {
        super.writeDataToCharacteristic(deviceCallback, tempServiceUuid, tempCharacteristicUuid, data);
    }

    /**
     * Initial task; it reads through the inherited callback field, not a captured parameter, so it
     * uses whatever callback onServicesDiscovered stored last.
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
        Logger.error(tag, " 光聚蓝牙 " + data);
        JSONObject json = new JSONObject();
        String[] values = new String[]{};
        // Guards the empty string, which split would turn into one empty token that parseInt
        // rejects; with no tokens, datas stays empty and parse returns null.
        if (data.length() > 0) {
            values = data.split(" ");
        }
        byte[] datas = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Tokens above 7F wrap to negative bytes, which bytes2BinaryStr still renders as their
            // eight bits.
            datas[i] = (byte) Integer.parseInt(values[i], 16);
        }
        //app 解析数据，转换为温度值
        Logger.error(tag, "parse " + data);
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
            // "0.0" rounds to one decimal with HALF_EVEN, with a dot as the decimal separator.
            DecimalFormat df = new DecimalFormat(b, new DecimalFormatSymbols(Locale.US));
            // The division is done in float, so 3655 becomes 36.549999... and formats as "36.5",
            // not "36.6".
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
        super.readDataFromCharacteristic(deviceCall, tempServiceUuid, tempCharacteristicUuid);
    }

}
