/*
 * Drives a BLE thermometer over one vendor service and characteristic. After service discovery it
 * enables notifications, writes an init command and starts a timer that writes a keep-alive frame
 * every ten seconds while the link is up. Incoming frames are parsed as space-separated hex: the
 * device's acknowledgement of the init command triggers a start-measure write, and temperature
 * frames become JSON holding a one-decimal string. The timer and its task are shared state; both
 * are cancelled and nulled when the link drops or the GATT is closed, so the next discovery builds
 * fresh ones.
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

public class ThermometerDevice2 extends BaseBluetoothDevice {
    private String deviceName = "aigo";
    private String initialMac = "";
    private Timer keepAliveTimer;
    private static final String SERVICE_UUID = "00005500-d102-11e1-9b23-00025b00a5a5";
    private static final String CHARACTERISTIC_UUID = "00005501-d102-11e1-9b23-00025b00a5a5";
    public static byte[] INIT_COMMAND = new byte[]{(byte) 0xff, 0x13, 0x02, 0x09, (byte) 0xff,(byte) 0xfe};
    public static byte[] START_MEASURE_COMMAND = new byte[]{(byte) 0xff, 0x11,  0x00, (byte) 0xfe};
    public static byte[] KEEP_ALIVE_COMMAND = new byte[]{(byte) 0xff, 0x01, 0x00, (byte) 0xfe};
    /**
     * Preset task for the first connection: it writes through deviceCallback, the callback stored
     * by onServicesDiscovered, and cancels its own timer once isConnected reports false.
     */
    private TimerTask keepAliveTask  = new TimerTask() {
        @Override
        public void run() {
            if (!isConnected()) {
                if (keepAliveTimer != null) {
                    keepAliveTimer.cancel();
                    keepAliveTimer = null;
                    keepAliveTask = null;
                }
                return;
            }
            if (deviceCallback != null) {
                writeDataToCharacteristic(deviceCallback, KEEP_ALIVE_COMMAND);
            }
        }
    };


    public ThermometerDevice2(Context context) {
        this(context, null);
    }

    public ThermometerDevice2(Context context, DeviceConfig config) {
        super(context, config);

        setDeviceName(deviceName);
        setDeviceMac(initialMac);
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();

        // A cancelled Timer cannot be reused, and a TimerTask that has been scheduled cannot be
        // scheduled again, so both are dropped here and onServicesDiscovered builds new ones.
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
            keepAliveTask = null;
        }
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        Logger.error(tag, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {

    }

    /**
     * 爱国者温度计
     */
    @Override
    public void onServicesDiscovered(final DataCallback dataCallback) {
        // Stored so that parse and the preset keep-alive task can write to the device after this
        // call returns.
        this.deviceCallback = dataCallback;
        enableNotificationOfCharacteristic(dataCallback);

        // INIT_COMMAND starts the handshake; the device's FF1300FE reply, handled in parse, leads
        // to the START_MEASURE_COMMAND write.
        writeDataToCharacteristic(dataCallback, INIT_COMMAND);
        // keepAliveTimer is reset to null when cancelled, so keep-alive is scheduled at most
        // once per connection. Later discoveries after a cancel start a new one.
        if (keepAliveTimer == null) {
            keepAliveTimer = new Timer();
            // The task is null only after a cancel; the replacement captures this call's
            // dataCallback instead of reading deviceCallback.
            if (keepAliveTask == null) {
                keepAliveTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (!isConnected()) {
                            if (keepAliveTimer != null) {
                                keepAliveTimer.cancel();
                                keepAliveTimer = null;
                                keepAliveTask = null;
                            }
                            return;
                        }
                        if (dataCallback != null) {
                            writeDataToCharacteristic(dataCallback, KEEP_ALIVE_COMMAND);
                        }
                    }
                };
            }
            // The first keep-alive goes out after 10 s and then every 10 s, on the Timer's own
            // thread rather than the caller's.
            keepAliveTimer.schedule(keepAliveTask, 10000, 10000);
        }
    }

    @Override
    public String parse(int type, String srcData) {
        Logger.error(tag, " 爱国者体温计数据解析 " + srcData);

        JSONObject parseResult = new JSONObject();

        String[] splitStr = new String[0];
        // Splitting an empty string yields one empty token, which parseInt would reject, so empty
        // input keeps a zero-length array and returns null below.
        if (srcData.length() > 0) {
            splitStr = srcData.split(" ");
        }
        byte[] datas = new byte[splitStr.length];
        for (int index = 0; index < splitStr.length; index++) {
            // A token like "ff" parses to 255 and narrows to byte -1; %02X below prints that back
            // as "FF", so the prefix checks see uppercase two-digit bytes whatever case came in.
            datas[index] = (byte) Integer.parseInt(splitStr[index], 16);
        }
        if (datas.length <= 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder(datas.length);
        for (byte byteChar : datas) {
            builder.append(String.format("%02X ", byteChar));
        }
        String finalStr = builder.toString().trim();
        String preStr = finalStr.replace(" ", "");
        Logger.debug("thermo", preStr);
        if (preStr.startsWith("FF0102")) {
            // Characters 6–10 are the fourth and fifth bytes read as one big-endian value in
            // tenths: "FF0102016DFE" gives 0x016D = 365, which is formatted as "36.5".
            int temperature = Integer.parseInt(preStr.substring(6, 10), 16);
            // Readings below 320 are raised to 320, so the lowest value reported is "32.0".
            if (temperature < 320) {
                temperature = 320;
            }
            // Locale.US keeps the decimal separator a dot whatever the phone's locale.
            DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
            String result = df.format(temperature / (float) 10);
            try {
                parseResult.put("deviceType", 5);
                // The temperature is stored as a string, not a number.
                parseResult.put("temperature", "" + result);
                return parseResult.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (preStr.equalsIgnoreCase("FF1300FE")) {   // 设置测量时间成功
            Logger.debug("thermo", "设置测量时间成功！");
            // Second step of the handshake; it writes through deviceCallback, so it depends on
            // onServicesDiscovered having run first.
            writeDataToCharacteristic(deviceCallback, START_MEASURE_COMMAND);
        } else if (preStr.equalsIgnoreCase("FF110101FE")) { // 开始测量
            Logger.debug("thermo", "开始测量！");
        }
        // Acknowledgements, unknown frames and a JSONException all end here, so callers get a
        // value only for temperature frames.
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        super.readDataFromCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID);
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {

    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] data) {
        super.writeDataToCharacteristic(dataCallback, SERVICE_UUID, CHARACTERISTIC_UUID, data);
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {

    }
}
