/*
 * Adapts a BLE weighing peripheral with the same service and characteristic layout to
 * BaseBleDevice, using the SDK handle from BleParseFactory.getHandle(). Scanning or connecting
 * first initializes that handle once with the user's profile and registers a callback. Service
 * discovery then enables notifications and sends a setting command, and parse normalizes incoming
 * text and hands it to the SDK. The callback either writes SDK-built hex replies back to the
 * device or turns weight and body-composition results into JSON for the DataCallback last stored
 * in characteristic. The initialized flag links these steps: closeBluetoothGatt clears it, so the
 * next scan or connect initializes again.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.bosma.blesdk.business.BleParseFactory;
import com.bosma.blesdk.business.bean.MeasureResp;
import com.bosma.blesdk.business.bean.RequestData;
import com.bosma.blesdk.business.interf.IParseBack;

import org.json.JSONObject;

public class JustFitDevice extends BaseBleDevice {

    private String deviceName = "JustFit";
    private String deviceMac38= "";
    /**
     * Holds the most recent DataCallback from an enable, write or discovery call. Measurement JSON
     * goes to it, and every reply write is tagged with it.
     */
    private DataCallback characteristic;
    private static final String SERVICE_UUID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String WRITE_UUID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String NOTIFY_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    public JustFitDevice(Context context) {
        this(context, null);
    }
    public JustFitDevice(Context context, DeviceConfig config) {
        super(context, config);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac38);
    }
    /*********************************************************************** public custom method ***********************************************************************/
    /**
     * 蓝牙扫描的入口
     *
     * @param scanCallback       蓝牙扫描回调
     * @param scanTimePeriod 扫描周期
     */
    @Override
    public void scanBluetooth(ScanCallback2 scanCallback, long scanTimePeriod) {
        // The scan starts in the base class before the SDK handle is initialized. If initialized
        // is already true, initialization is skipped.
        super.scanBluetooth(scanCallback, scanTimePeriod);
        initMeasureHandle();

    }
    /**
     * 与蓝牙建立连接的入口
     *
     * @param connectCallback 连接的回调
     * @param scanCallback    扫描的结果回调
     * @param activity        activity
     * @param view            view
     */
    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanCallback, Activity activity, View view) {
        super.connectDevice(connectCallback, scanCallback, activity, view);
        // Initialization also runs here, so a connect with no earlier scan still has the SDK
        // callback registered.
        initMeasureHandle();
    }
    /**
     * 停止蓝牙的绑定
     */
    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // Clearing the flag makes the next scan or connect run initMeasureHandle again, which
        // picks up any change to userData.
        initialized = false;
    }
    /**
     * 启用特征通知（传递数据监听）
     *
     * @param characteristic 该方法回调了数据传递结果监听
     */
    @Override
    public void enableNotificationOfCharacteristic(DataCallback characteristic) {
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
        // Notifications are enabled before the setting command is written, and both steps use the
        // same callback.
        this.enableNotificationOfCharacteristic(characteristic);
        this.enableNotificationOfDescriptor(characteristic);
        this.characteristic = characteristic;
        //发送测脂及单位设置命令
        String value = BleParseFactory.getHandle().parseFatAndUnit("1","1");
        // writeHexString turns the hex text returned by the SDK into bytes and sends them to the
        // write characteristic.
        writeHexString(value);
    }
    @Override
    public String parse(int length,String value) {

        JSONObject jsonObject = new JSONObject();

        // Only length 4 is parsed. The result is always "{}" because nothing is added to
        // jsonObject; measurements arrive through the callback registered in initMeasureHandle.
        switch (length) {

            case 4:

                if (!TextUtils.isEmpty(value)) {

                    // Same normalization as BosmaDevice.parse: lower case with spaces removed.
                    value = value.toLowerCase();
                    value = value.replace(" ", "");

                    BleParseFactory.getHandle()
                            .parseFromBle(value);

                }

                break;

        }

        return jsonObject.toString();
    }




    /**
     * Writes SDK reply text to the device. A null from empty input is passed on, and exceptions
     * are only logged.
     */
    private  void writeHexString(String hexString){
        byte[] bytes = hexStringToBytes(hexString);
        try {
            super.writeDataToCharacteristic(characteristic, SERVICE_UUID, WRITE_UUID, bytes);
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }

    }
    public  byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // An odd trailing character is dropped. Each pair gives high<<4 | low: "a5" becomes "A5",
        // then 10<<4 | 5 = 165, stored as byte -91.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToNibble(hexChars[pos]) << 4 | charToNibble(hexChars[pos + 1]));
        }
        return d;
    }
    /**
     * Returns the index in the upper-case digit table, 0..15; any other character gives -1.
     */
    private byte charToNibble(char c) {
        // 返回字符在十六进制字符表中的位置，非十六进制字符返回-1
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
    /**
     * Public, and reset only by closeBluetoothGatt. While it is true, scan and connect skip
     * initialization.
     */
    public boolean initialized = false;
    private void initMeasureHandle(){
        if(initialized){
            return;
        }

        // Profile values are sent as strings. Without userData, the request carries only the MAC.
        RequestData requestData = new RequestData();


        if(userData!=null){
            requestData.setUserid(userData.getHeight()+"");
            requestData.setHeight(userData.getHeight()+"");
            requestData.setAge(userData.getAge()+"");

            requestData.setGender(userData.getSex()+"");
        }
        requestData.setMac(deviceMac38);
        // Initializes the SDK handle with the application context and the request before the
        // callback is registered.
        BleParseFactory.getHandle().init("1","0").initData(context.getApplicationContext(), requestData);
        // initialized is set only after both init and registration return. If either throws, the
        // flag stays false and the next scan or connect tries again.
        BleParseFactory.getHandle().initIParseBack(new IParseBack() {
            @Override
            public void parseResp(int possType, Object result) {
                // Codes not listed are ignored. Codes 20001 and 20002 each carry a reply string
                // that is written straight back to the device.
                switch (possType) {
                    case 20001:
                        Logger.error(tag, "to ble :" + (String) result);

                        writeHexString((String) result);
                        break;
                    case 20002:
                        Logger.error(tag, "to ble : " + (String) result);
                        writeHexString((String) result);

                        break;
                    case 30001:
                        Logger.error(tag,"测量体重是："+result);
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("deviceType", 7);
                            jsonObj.put("operationType", 1);
                            if(result!=null){
                                // result is a Float that is halved to give the weight, so 140.0
                                // becomes 70.0 kg.
                                jsonObj.put("weight",((Float)result/2f));
                            }

                            jsonObj.put("unit", "kg");
                            jsonObj.put("bodyFat", 1);
                            //(M／（ H×H） ）
                            float bmi = userData == null ? 0f : (float) (((Float) result/2f) / ((userData.getHeight() / 100.0) * (userData.getHeight() / 100.0)));
                            jsonObj.put("bmi", bmi);
                            // Composition fields are sent as 0 for a weight-only result.
                            jsonObj.put("bone", 0);
                            jsonObj.put("inFat",0);
                            jsonObj.put("water", 0);
                            jsonObj.put("muscle", 0);
                            jsonObj.put("bmr", 0);


                        }catch (Exception e){
                            // Any exception leaves jsonObj partly filled, and it is still
                            // delivered below.
                            e.printStackTrace();
                        }

                        if (characteristic != null){
                            characteristic.onParseCallback(0,jsonObj.toString(),true);
                        }

                        break;
                    case 30002:
                        // A body-composition result arrives as a MeasureResp. Its weight and
                        // boneMuscle values are strings, as the parseDouble calls below show.
                        MeasureResp measureResp = (MeasureResp)result;
                        Logger.error(tag,"测量体脂是："+measureResp.getBodyFat());

                        JSONObject jsonObjs = new JSONObject();
                        try {
                            jsonObjs.put("deviceType", 7);
                            jsonObjs.put("operationType", 2);
                            if(result!=null){
                                jsonObjs.put("weight",measureResp.getWeight());
                            }

                            jsonObjs.put("unit", "kg");
                            jsonObjs.put("bodyFat", 1);
                            jsonObjs.put("inFat", measureResp.getBodyFat());
                            jsonObjs.put("bone", measureResp.getBone());
                            jsonObjs.put("water", measureResp.getTbw());
                            jsonObjs.put("bmi", measureResp.getBmi());
                            jsonObjs.put("bmr", measureResp.getkCal());
                            // Muscle mass is the boneMuscle percentage of the weight, sent as a
                            // string: 40 and 70 give 40 * 70 / 100 = 28.0, sent as "28.0". A value
                            // that parseDouble rejects stops the filling at this line.
                            jsonObjs.put("muscle", "" + Double.parseDouble(measureResp.getBoneMuscle())*Double.parseDouble(measureResp.getWeight())/100.0);
                        }catch (Exception e){

                        }
                        // Sent even if filling stopped partway, because the catch above is empty.
                        if (characteristic != null){
                            characteristic.onParseCallback(0,jsonObjs.toString(),true);
                        }
                        break;
                    case 20003:
                        // "00" is logged as success; any other string, including null, is logged
                        // as failure.
                        if("00".equals((String) result)) {
                            Logger.error(tag,"测脂或单位设置成功");
                        }else{
                            Logger.error(tag,"测脂或单位设置失败");
                        }
                        break;
                    case 10001:
                        Logger.error(tag,"error:"+ (String) result);
                        break;
                    case 10002:
                        Logger.error(tag, (String) result);
                        break;
                    default:
                        break;
                }
            }
        });

        /**
         * 均以完成初始化
         */
        initialized = true;
    }

}
