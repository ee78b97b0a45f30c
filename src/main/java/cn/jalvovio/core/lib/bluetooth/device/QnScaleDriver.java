/*
 * Adapts the QNBleApi scale SDK to the BaseBluetoothDevice interface, so connection and data
 * transfer go through the SDK rather than through characteristic reads and writes. The constructor
 * initialises the SDK and keeps one api handle. scanBluetooth runs a timed scan that collects
 * devices into scanResults, while connectDevice runs an open-ended scan that stops at the first
 * device whose MAC matches macAddress and connects to it with a user built from UserProfile.
 * Measurements arrive through the SDK's onReceivedData callback and go as JSON to the last
 * DataCallback stored by any of the read, write or notification overrides, which do nothing else.
 * setDeviceMac must be called before connectDevice for a match to happen.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.kitnew.ble.QNApiManager;
import com.kitnew.ble.QNBleApi;
import com.kitnew.ble.QNBleCallback;
import com.kitnew.ble.QNBleDevice;
import com.kitnew.ble.QNBleScanCallback;
import com.kitnew.ble.QNData;
import com.kitnew.ble.QNItemData;
import com.kitnew.ble.QNResultCallback;
import com.kitnew.ble.QNUser;
import com.kitnew.ble.utils.QNLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class QnScaleDriver extends BaseBluetoothDevice {
    private String deviceName ="";
    private String macAddress  ;
    private QNBleApi api;
    private  boolean initialized =false;
    private QNBleDevice device;
    private  QNUser user;
    private    ConnectCallback connectionListener;
    private  DataCallback dataCallback;
    private    ScanCallback2 scanCallback;
    /**
     * Keyed by "name:mac", so a device seen again replaces its own entry; the map is cleared at
     * the start of each timed scan.
     */
    protected final HashMap<String, HashMap<String, Object>> scanResults;
    /**
     * Built with the no-argument Handler constructor, so it posts to the constructing thread's
     * Looper, and the driver has to be constructed on a thread that has one.
     */
    public Handler handler = new Handler();
    private Context context ;

    public QnScaleDriver(Context context) {
            this(context,null);
        }

    public QnScaleDriver(Context context,DeviceConfig config) {
            super(context,config);
            scanResults = new HashMap<>();
            this.context  =  context;
            setDeviceName(deviceName);
            setDeviceMac(macAddress);
            initSdk();
        }

        /**
         * If the api is already scanning, the call does nothing, so neither the timeout nor the
         * scan callback is set up a second time.
         */
        private void startScan(final long duration) {
            if (this.api == null) {
                this.api = QNApiManager.getApi(context);
            }
            if (this.api.isScanning()) {
            }else {
                this.scanResults.clear();
                // The Thread is only used as a Runnable: the handler calls its run method on its
                // own looper after duration milliseconds, and no new thread is started. It stops
                // the scan and hands the final map to scanCallback.
                this.handler.postDelayed(new Thread(new Runnable() {
                    public void run() {
                        if (QnScaleDriver.this.api != null){
                            QnScaleDriver.this.api.stopScan();
                            if(scanCallback == null){
                                return;
                            }
                            QnScaleDriver.this.scanCallback.onScanResult(scanResults);
                        }
                    }
                }), duration);
                // Each advertisement adds or replaces an entry and then reports the whole map, so
                // scanCallback sees growing snapshots before the final one from the timeout.
                api.startLeScan(null, null, new QNBleScanCallback(){

                    @Override
                    public void onScan(QNBleDevice qnBleDevice) {
                        QNLog.log("hdr-ble","name:"+ qnBleDevice.getDeviceName()+
                                " mac:"+qnBleDevice.getMac()+" model:"+qnBleDevice.getModel()+" 是否开机:"+qnBleDevice.getDeviceState());


                        HashMap map = new HashMap();
                        map.put("device",qnBleDevice);
                        map.put("name",qnBleDevice.getDeviceName());
                        map.put("mac",qnBleDevice.getMac());
                        scanResults.put(qnBleDevice.getDeviceName() + ":" + qnBleDevice.getMac(), map);

                        if(scanCallback == null){
                            return;
                        }

                        scanCallback.onScanResult(scanResults);

                    }

                    @Override
                    public void onCompete(int i) {
                        Log.i("hdr-ble","执行结果:"+i);
                    }
                });
            }
        }

    /**
     * The user is built once and reused for later connections; its id, height, gender and birthday
     * go to the SDK with the connect request.
     */
    private void connectScale(QNBleDevice qnBleDevice){
        if (this.api == null) {
            this.api = QNApiManager.getApi(context);
        }
        if(user == null){
            user = buildUser();
        }


        this.api.connectDevice(qnBleDevice,user.getId(),user.getHeight(), user.getGender(), user.getBirthday(), new QNBleCallback() {
            @Override
            public void onConnectStart(QNBleDevice qnBleDevice) {
            }

            @Override
            public void onConnected(QNBleDevice qnBleDevice) {
               // connectionListener is assigned in connectDevice before the scan that leads here
               // starts. Both events are reported together as soon as the SDK connects, with null
               // passed in place of a GATT object.
               connectionListener.onConnectSuccess(null,2);
                connectionListener.onServicesDiscovered(null, 3);
            }

            @Override
            public void onDisconnected(QNBleDevice qnBleDevice) {
            }

            @Override
            public void onReceivedStoreData(QNBleDevice qnBleDevice, List<QNData> list) {
            }

            @Override
            public void onReceivedData(QNBleDevice qnBleDevice, QNData qnData) {

               // Every reading carries deviceType 7, operationType 2 and bodyFat 1; the item loop
               // then adds one key per recognised item type.
               JSONObject json = new JSONObject();
                try{
                    json.put("deviceType",7);
                    json.put("operationType", 2);
                    json.put("bodyFat",1);
                    List<QNItemData> items = qnData.getAll();
                    if(items != null){
                        for(QNItemData item : items){
                            float value = item.type==13?0:item.value;
                            // Item types not listed here add nothing; weight also adds unit "kg".
                            switch (item.type){
                                case 3:
                                    json.put("bmi",value);
                                    break;

                                case 12:
                                    json.put("bmr",value);
                                    break;

                                case 4:
                                    json.put("inFat",value);
                                    break;

                                case 7:
                                    json.put("water",value);
                                    break;

                                case 10:
                                    json.put("bone",value);
                                    break;

                                case 9:
                                    json.put("muscle",value);
                                    break;

                                case 2:
                                    json.put("weight",value);
                                    json.put("unit","kg");
                                    break;
                            }


                        }
                    }
                }catch (Exception e){

                }

                // Any exception while building is swallowed, so a partly filled JSON object is
                // still delivered; nothing is sent if no DataCallback has been stored yet.
                if(dataCallback != null )
                dataCallback.onParseCallback(0, json.toString(),true);
            }

            @Override
            public void onUnsteadyWeight(QNBleDevice qnBleDevice, float v) {
            }

            @Override
            public void onDeviceModelUpdate(QNBleDevice qnBleDevice) {

            }

            @Override
            public void onCompete(int i) {
                Logger.e(tag,"===onCompete===");
            }
        });
    }
    /**
     * The guard is per instance, so each new driver calls initSDK again; the stored api handle is
     * what connectDevice and closeBluetoothGatt use directly.
     */
    private void initSdk() {
        if(!initialized){
            QNLog.DEBUG = true;

            QNLog.log("sdk 启动");
            QNApiManager.getApi(context.getApplicationContext()).initSDK("YOUR_QN_APP_ID", true, new QNResultCallback() {
                @Override
                public void onCompete(int i) {
                    Log.i(tag,"执行结果校验:"+i);
                }
            });

            QNApiManager.getApi(context).setWeightUnit(0);
            this.api = QNApiManager.getApi(context);
            initialized = true;
        }

    }
        /**
         * Acts only once connectDevice has matched a device and stored it.
         */
        private void disconnect() {
            if (this.device != null){
                if (this.api != null) {
                    this.api.disconnectDevice(this.device.getMac());
                }

            }
        }

        /**
         * A birthday such as "1990-3-7" parses with this pattern; if parsing fails, the date stays
         * null and is passed to QNUser as is. UserProfile sex 0 maps to 1 and any other value to
         * 0, and the id is always "11".
         */
        private QNUser buildUser() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
            Date date = null;
            try {
                date = simpleDateFormat.parse(UserProfile.getBirthday());
            } catch (Exception e) {
                e.printStackTrace();
            }
            int height = UserProfile.getHeight();
            int sex = UserProfile.getSex() == 0?1 :0;
            return new QNUser("11", height, sex, date );
        }

        /**
         * Closes the base GATT first, then the matched device by MAC, then every SDK connection.
         */
        @Override
        public void closeBluetoothGatt() {
            super.closeBluetoothGatt();
            disconnect();
            api.disconnectAll();
        }

        @Override
        public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanCallback2, Activity activity, View view) {
             connectionListener = connectCallback;
             scanCallback = scanCallback2;
            // This scan has no timeout. The first advertisement whose MAC equals macAddress stops
            // the scan and calls connectScale.
            api.startLeScan(null, null, new QNBleScanCallback() {
                @Override
                public void onScan(QNBleDevice qnBleDevice) {
                    QNLog.log("hdr-ble","name:"+ qnBleDevice.getDeviceName()+
                            " mac:"+qnBleDevice.getMac()+" model:"+qnBleDevice.getModel()+" 是否开机:"+qnBleDevice.getDeviceState());

    
                    // macAddress is null from the constructor until setDeviceMac is called; while
                    // it is null no device matches and the scan keeps running.
                    if(macAddress !=null && macAddress.equals(qnBleDevice.getMac())){
                        // Stopping the scan before connecting means only the first match connects;
                        // the device is stored so disconnect can find its MAC.
                        api.stopScan();
                        device = qnBleDevice;
                        connectScale(device);
                    }

                }

                @Override
                public void onCompete(int i) {
                    Log.i("hdr-ble","执行结果:"+i);
                }
            });
        }

        /**
         * The SDK delivers data itself, so this method and the other transfer overrides only
         * remember the callback that onReceivedData will use.
         */
        @Override
        public void enableNotificationOfCharacteristic(DataCallback dataCallback2) {
            this.dataCallback =dataCallback2;
        }

        @Override
        public void enableNotificationOfDescriptor(DataCallback dataCallback) {
            this.dataCallback =dataCallback;
        }

        @Override
        public void onServicesDiscovered(DataCallback dataCallback) {
            this.dataCallback =dataCallback;
        }

        /**
         * Always null: readings for this driver never come through parse, only through
         * onReceivedData.
         */
        @Override
        public String parse(int i, String s) {
            return null;
        }

        @Override
        public void readDataFromCharacteristic(DataCallback dataCallback) {
            this.dataCallback =dataCallback;
        }

        @Override
        public void readDataFromDescriptor(DataCallback dataCallback) {
            this.dataCallback =dataCallback;
        }

        /**
         * The callback is stored before scanning so that both the per-advertisement reports and
         * the timeout report reach it.
         */
        @Override
        public void scanBluetooth(ScanCallback2 scanCallback2, long duration) {
            scanCallback = scanCallback2;
            Logger.e(tag,"===scanBluetooth===");
            startScan(duration);
        }

        /**
         * Keeps a local copy because connectDevice compares advertisements against macAddress.
         */
        @Override
        public void setDeviceMac(String s) {
            super.setDeviceMac(s);
            this.macAddress = s;
        }

        @Override
        public void setDeviceName(String s) {
            super.setDeviceName(s);
            this.deviceName = s;
        }

        @Override
        public void writeDataToCharacteristic(DataCallback dataCallback2, byte[] bytes) {
            this.dataCallback =dataCallback2;
        }

        @Override
        public void writeDataToDescriptor(DataCallback dataCallback2, byte[] bytes) {
            this.dataCallback =dataCallback2;
        }



    }
