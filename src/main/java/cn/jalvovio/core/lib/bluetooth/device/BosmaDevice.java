/*
 * Adapts a BLE temperature peripheral to BaseBleDevice, using the thermometer handle from
 * BleParseFactory to decode its data. Raw notification text comes in through parse, is normalized
 * and handed to the SDK. The SDK then calls parseBack with a type code and a decoded bean. Most
 * callbacks answer the device by hex-decoding the bean's reply string and writing it to the write
 * characteristic. Real-time readings are also sent as JSON to the DataCallback held in
 * characteristic, and every enable, write or discovery method overwrites that field, so the latest
 * caller gets the results.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.bosma.blesdk.business.BleParseFactory;
import com.bosma.blesdk.business.bean.CommonSetBean;
import com.bosma.blesdk.business.bean.TempBean;
import com.bosma.blesdk.business.bean.TherConnectBean;
import com.bosma.blesdk.business.bean.TherHistoryBean;
import com.bosma.blesdk.business.bean.TherRealTimeBean;
import com.bosma.blesdk.business.interf.IParseBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BosmaDevice extends BaseBleDevice {
    /**
     * Holds the last DataCallback given to any enable, write or discovery method. Parsed real-time
     * readings go to it, and every reply write is tagged with it. It stays null until one of those
     * methods runs, and until then readings are not forwarded.
     */
    private DataCallback characteristic;
    private String deviceName = "Bosma";
    private String deviceMac37= "";
    /**
     * These UUIDs share one base. Writes go to WRITE_UUID, and notifications are enabled on
     * NOTIFY_UUID through DESCRIPTOR_UUID.
     */
    private static final String SERVICE_UUID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String WRITE_UUID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String NOTIFY_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Built once, in the constructor, and registered with the SDK's thermometer handle. It is the
     * only route by which decoded data reaches this class.
     */
    private IParseBack parseBack;
    private Handler handler22=new Handler();

    public BosmaDevice(Context context) {
        this(context, null);
    }

    /**
     * The parse callback is registered before the default name and MAC are pushed into the base
     * class.
     */
    public BosmaDevice(Context context, DeviceConfig config) {
        super(context, config);
        initParseBack();
        setDeviceName(deviceName);
        setDeviceMac(deviceMac37);
    }


    /**
     * Maps an upper-case hex digit to 0..15 by its index in the digit table. Any other character
     * gives -1, which as a byte has every bit set.
     */
    private byte charToNibble(char c) {
        // 返回字符在十六进制字符表中的位置，非十六进制字符返回-1
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    /**
     * hex字符串转byte数组
     */
    public  byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null rather than an empty array, and writeHexString passes
        // that null straight to the base write.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets lower-case digits match the table in charToNibble.
        hexString = hexString.toUpperCase();
        // Integer division drops an odd trailing character, so "ABC" decodes to a single byte.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The high nibble is shifted left four bits and OR-ed with the low nibble, so "1F"
            // gives 1<<4 | 15 = 31.
            d[i] = (byte) (charToNibble(hexChars[pos]) << 4 | charToNibble(hexChars[pos + 1]));
        }
        return d;
    }


    /**
     * Sends an SDK reply string to the device by decoding the hex text and writing it through the
     * base class to the write characteristic, tagged with the current callback. Exceptions from
     * the write are only logged, so the parse callback that called this carries on.
     */
    private  void writeHexString(String hexString){


        byte[] bytes = hexStringToBytes(hexString);
        try {
            super.writeDataToCharacteristic(characteristic, SERVICE_UUID, WRITE_UUID, bytes);
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
        }

    /**
     * 初始化体温计数据解析回调
     */
    private void initParseBack(){
        // The guard stops the anonymous callback from being rebuilt and registered again if this
        // method runs a second time.
        if(parseBack==null){
            parseBack = new IParseBack() {
                @Override
                public void parseResp(int possType, Object result) {
                    // Each type code casts result to a different bean. A code not listed here
                    // falls through the switch and is ignored.
                    switch (possType){
                        case 10001:
                            Logger.error(tag," error 数据错误"+result);
                            break;
                        case 20001:
                            TherConnectBean therConnectBean = (TherConnectBean) result;
                            Logger.error(tag," to ble: 连接命令返回"+therConnectBean.getParse());
                            Logger.error(tag,therConnectBean.toString());
                            // Answers the device with the reply text the SDK built into the
                            // connect bean.
                            writeHexString(therConnectBean.getParse());

                            break;
                        case 21002:
                            TherRealTimeBean therRealTimeBean = (TherRealTimeBean) result;
                            Logger.error(tag,"to ble:实时温度"+therRealTimeBean.getParse());

                            Logger.error(tag, therRealTimeBean.getTempObj().getTemp()+"  "+therRealTimeBean.getTempObj().getTime());

                            // The reading becomes JSON with the temperature converted to a string,
                            // e.g. {"deviceType":5,"temperature":"36.5"}.
                            JSONObject jsonObj = new JSONObject();

                            try {

                                jsonObj.put("deviceType", 5);
                                jsonObj.put("temperature", therRealTimeBean.getTempObj().getTemp()+"");


                                Logger.error(tag,"mIDeviceCallback======" + characteristic);
                                // With no callback stored, the reading is dropped, but the reply
                                // below is still written.
                                if (characteristic != null){
                                    characteristic.onParseCallback(0,jsonObj.toString(),true);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // The JSONException above is caught, so the reply is written even when
                            // building the JSON fails.
                            writeHexString(therRealTimeBean.getParse());
                            break;
                        case 21003:
                            TherHistoryBean therHistoryBean = (TherHistoryBean) result;
                            Logger.error(tag,"to ble:历史温度"+therHistoryBean.getParse());

                            List<TempBean> tempList = therHistoryBean.getTempList();
                            // History entries are only logged; none of them reach the
                            // DataCallback.
                            for (int i = 0; i < tempList.size(); i++) {
                                Logger.error(tag,tempList.get(i).getTemp()+"  "+tempList.get(i).getTime());
                            }
                            writeHexString(therHistoryBean.getParse());
                            break;
                        case 21004:
                            CommonSetBean commonSetBean = (CommonSetBean) result;
                            // Success is logged only when isOk reports it; otherwise a failure is
                            // logged.
                            if (commonSetBean.isOk()) {
                                Logger.error(tag,"设置成功");
                            } else {
                                Logger.error(tag,"设置失败");
                            }

                            break;
                    }
                }
            };
            BleParseFactory.getTherHandle()
                    .initIParseBack(parseBack);
        }
    }


    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
    }

    /**
     * 启用特征通知（传递数据监听）
     *
     * @param characteristic 该方法回调了数据传递结果监听
     */
    @Override
    public void enableNotificationOfCharacteristic(DataCallback characteristic) {


        // The callback is stored before the base call, so parse results reach it whatever the
        // enable does.
        this.characteristic = characteristic;
        super.enableNotificationOfCharacteristic(characteristic,SERVICE_UUID,NOTIFY_UUID);

    }

    /**
     * 激活描述符指示或通知
     *
     * @param characteristic 通知/指示结果回调
     */
    @Override
    public void enableNotificationOfDescriptor(DataCallback characteristic) {
        this.characteristic = characteristic;
        super.enableNotificationOfDescriptor(characteristic,SERVICE_UUID,NOTIFY_UUID,DESCRIPTOR_UUID);

    }

    /**
     * 从特征读取数据
     *
     * @param characteristic 读取数据结果回调
     */
    @Override
    public void readDataFromCharacteristic(DataCallback characteristic) {

    }

    /**
     * 从描述符中读取数据
     *
     * @param characteristic 读取数据的结果回调
     */
    @Override
    public void readDataFromDescriptor(DataCallback characteristic) {
    }

    /**
     * 对specif characteristic写数据
     *
     * @param characteristic 写数据结果回调
     * @param bt        写入数据的字节
     */

    @Override
    public void writeDataToCharacteristic(DataCallback characteristic, byte[] bt) {

        this.characteristic = characteristic;
        super.writeDataToCharacteristic(characteristic,SERVICE_UUID,WRITE_UUID,bt);


    }

    /**
     * 将数据写入描述符
     *
     * @param characteristic 写入数据结果回调
     * @param bt        byte[] bt
     */

    @Override
    public void writeDataToDescriptor(DataCallback characteristic, byte[] bt) {

        this.characteristic = characteristic;
        super.writeDataToDescriptor(characteristic,SERVICE_UUID,NOTIFY_UUID,DESCRIPTOR_UUID,bt);

    }


    @Override
    public void onServicesDiscovered(DataCallback characteristic) {

        // Enables notification on the characteristic first, then on its descriptor. Each call
        // stores the callback, and the assignment after them repeats that.
        enableNotificationOfCharacteristic(characteristic);
        enableNotificationOfDescriptor(characteristic);
        this.characteristic  = characteristic;

    }


    @Override
    public String parse(int length,String value) {

        JSONObject jsonObject = new JSONObject();

        // Only length 4 is handled; any other value skips parsing and still returns an empty
        // object.
        switch (length) {

            case 4:

                if (!TextUtils.isEmpty(value)) {

                    // Lower-casing and removing spaces normalize the text before the SDK sees it,
                    // so "AA 01 0F" becomes "aa010f".
                    value = value.toLowerCase();
                    value = value.replace(" ", "");

                    Logger.error(tag," parse 2-Bosma-----data "+value);

                    // Decoded results come back through parseBack.parseResp, not through this
                    // method's return value.
                    BleParseFactory.getTherHandle()
                            .parseFromBle(value);

                }

                break;

        }

        // Always "{}", because nothing is ever put into jsonObject.
        return jsonObject.toString();

    }

}
