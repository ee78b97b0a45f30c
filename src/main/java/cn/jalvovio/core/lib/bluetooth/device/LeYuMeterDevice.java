/*
 * Decodes readings from a meter that streams bytes over a GATT characteristic, using a meter
 * library object. Notifications are enabled on service FFF0 and characteristic FFF1 through the
 * base class. parse takes type-4 data as space-separated hex, converts it to bytes and feeds the
 * meter. The meter's callback turns a decoded real-time or logged reading into a JSON string with
 * deviceType 5 and a temperature and passes it to parseCallback. closeBluetoothGatt sets meter to
 * null, and onServicesDiscovered rebuilds it.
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

public class LeYuMeterDevice extends BaseBluetoothDevice {
    /**
     * 16-bit UUIDs FFF0 and FFF1 written in the Bluetooth base UUID form.
     */
    private static final String serviceUuid = "0000FFF0-0000-1000-8000-00805f9b34fb";
    private static final String characteristicUuid = "0000FFF1-0000-1000-8000-00805f9b34fb";

    private String model = "MN58";
    private String mac = "";

    private LeYuClass meter;
    private DataCallback parseCallback;

    public LeYuMeterDevice(Context context) {
        this(context, null);
    }

    public LeYuMeterDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        initLeYu();
        setDeviceName(model);
        setDeviceMac(mac);
    }

    /**
     * Builds the meter only when it is null, so the constructor and each onServicesDiscovered
     * share one instance with one registered callback.
     */
    private void initLeYu() {
        Logger.e(tag, "initLeyu=======");
        if (meter == null) {
            meter = new LeYuClass();
            meter.setMultimeterDataCallback(new LeYuDataCallback() {
                @Override
                public void onData(Object data) {
                    Logger.e(tag, "test====== data:"+data);

                    if (data != null) {
                        JSONObject object=new JSONObject();
                        // getClass().equals matches the exact class only, so subclasses and any
                        // other data type are dropped by the final else.
                        if (data.getClass().equals(LeYuRealData.class)) {
                            LeYuRealData data2 = (LeYuRealData) data;
                            Logger.e(tag, "test====== 实时温度:" + (data2.Temp) + "°C");
                            try {
                                object.put("deviceType",5);
                                object.put("temperature",""+data2.Temp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A reading is dropped when no callback is set; a JSONException still
                            // leaves a partly filled object to be sent.
                            if (parseCallback==null)
                                return;
                        }else if (data.getClass().equals(LeYuDataLog.class)) {
                            LeYuDataLog data2 = (LeYuDataLog) data;
                            Logger.e(tag, "DataLog温度:" + (data2.Temp)+ "°C");
                            try {
                                object.put("deviceType",5);
                                object.put("temperature",""+data2.Temp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (parseCallback==null)
                                return;
                        } else
                            return;

                        parseCallback.onParseCallback(0,object.toString(),true);
                    }
                }
            });
        }
    }

    /**
     * Splits on single spaces and parses each token as hex, so "0A FF" gives {10, -1}. The cast
     * keeps only the low byte ("1FF" also gives -1), and an empty token from a double space throws
     * NumberFormatException.
     */
    public byte[] StringToByteArray(String hex) {
        String temp[] = hex.split(" ");
        byte[] bs = new byte[temp.length];
        for (int i = 0; i < temp.length; i++) {
            bs[i] = (byte) Integer.parseInt(temp[i], 16);
        }
        return bs;
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // After this, parse() discards incoming buffers until onServicesDiscovered builds meter
        // again.
        meter = null;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback parseCallback) {
        this.parseCallback = parseCallback;
        super.enableNotificationOfCharacteristic(parseCallback, serviceUuid, characteristicUuid);
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback parseCallback) {

    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        this.parseCallback = callback;
        initLeYu();
        enableNotificationOfCharacteristic(callback);
    }

    @Override
    public String parse(int type, String data) {
        JSONObject object=new JSONObject();
        switch (type){
            case 4:
                Logger.e(tag," parse -leyu-----data "+data);
                byte[] buffer=StringToByteArray(data);
                if (meter != null) {
                    meter.AddMeterBuffer(buffer);
                }
                break;
            default:
                break;
        }
        return object.toString();
    }

    @Override
    public void readDataFromCharacteristic(DataCallback parseCallback) {
        this.parseCallback = parseCallback;
        super.readDataFromCharacteristic(parseCallback, serviceUuid, characteristicUuid);
    }

    @Override
    public void readDataFromDescriptor(DataCallback parseCallback) {

    }

    @Override
    public void writeDataToCharacteristic(DataCallback parseCallback, byte[] buffer) {
        this.parseCallback = parseCallback;
        super.writeDataToCharacteristic(parseCallback, serviceUuid, characteristicUuid, buffer);
    }

    @Override
    public void writeDataToDescriptor(DataCallback parseCallback, byte[] buffer) {

    }
}
