/*
 * Puts a vendor wristband SDK behind the base device API instead of using GATT directly.
 * scanBluetooth lists devices matching by name. connectDevice switches the scan listener into
 * connect mode: when the stored MAC appears, scanning stops and the device is connected by login
 * or by bind, depending on a flag in default SharedPreferences. After connecting, a sync is
 * requested; its daily totals become sleep and step JSON, then real-time data is opened and the
 * first nonzero heart rate is reported. Results go through the DataCallback stored by whichever
 * data method ran last.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import cn.imengya.bluetoothle.connector.TryTimeStrategy;
import cn.imengya.bluetoothle.scanner.ScanDeviceWrapper;
import cn.imengya.bluetoothle.scanner.ScannerListener;
import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.garmetor.wristband.WristbandApplication;
import com.user.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WristbandDevice2 extends BaseBluetoothDevice {

    private final String logTag = WristbandDevice2.class.getSimpleName();

    private Context context;

    private String deviceName = "hck11s";

    private String macAddress = "";

    private final BluetoothManager bluetoothManager;

    private int state = 0;

    /**
     * Matches the value the handler switches on, though the posting calls use the literal 1.
     */
    private final int MSG_START_SCAN = 1;

    private DataCallback dataCallback;

    private ConnectCallback connectCallback;

    private ScanCallback2 scanCallback;

    /**
     * True from connectDevice until the target MAC is seen; while true, scan hits are matched
     * against macAddress instead of being listed.
     */
    private boolean connectPending = false;

    private UserInfo userInfo;

    private BluetoothDevice targetDevice;

    private com.garmetor.wristband.f.WristbandScanner scanner;

    private com.garmetor.wristband.c.WristbandConnector connector;

    private com.garmetor.wristband.e.WristbandPerformer performer;


    /**
     * Reset by each connectDevice, so at most one heart rate is reported per connection attempt.
     */
    private boolean heartRateReported = false;

    /**
     * Only the first connectDevice on this instance waits 6000 ms before scanning.
     */
    private boolean firstConnect = true;

    public WristbandDevice2(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public WristbandDevice2(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        this.context = context;
        getUserId();

        setDeviceName(deviceName);

        setDeviceMac(macAddress);

        bluetoothManager = (BluetoothManager) this.context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

        // The SDK is initialised with the application context, which must therefore be an
        // Application. The scanner, connector and performer are all taken from it.
        WristbandApplication.init((Application) this.context.getApplicationContext());
        scanner = WristbandApplication.getDeviceScanner();
        WristbandApplication.setDebugEnable(true);
        // The scan period is fixed at 15 s here; scanBluetooth only logs its scanTimeMills.
        WristbandApplication.getDeviceScanner().setScanPeriods(1000 * 15);
        // Returns 1000 for every try count.
        WristbandApplication.getDeviceConnector().setTryTimeStrategy(new TryTimeStrategy() {
            @Override
            public int nextTryTimes(int tryCount) {
                return 1000;
            }
        });
        // Listeners are added only in this constructor. closeBluetoothGatt removes the connector
        // and performer listeners, so a closed instance no longer hears connect or sync events.
        scanner.addScannerListener(scanListener);
        connector = WristbandApplication.getDeviceConnector();
        performer = WristbandApplication.getDevicePerformer();
        connector.addConnectorListener(connectListener);
        performer.addPerformerListener(performerListener);
    }

    //根据连接手环成功的回执设置连接状态
    private void saveBindState(boolean isBound) {
        // The key is the user id joined directly to the MAC, e.g. "100" plus "C0:11:22:33:44:55",
        // so bind state is kept per user and device. isBound reads the same key, defaulting to
        // false.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(getUserId() + macAddress, isBound).apply();
    }

    private void startScan() {
        // Clearing here means each scan reports only devices seen since it started.
        scanResults.clear();
        scanner.start();
    }

    private void stopScan() {
        scanner.stop();
        // Stopping a scan also closes the real-time health data stream.
        performer.closeHealthyRealTimeData(0);
    }

    private void connectToDevice() {
        // A device marked bound logs in; any other goes through binding, and onConnect then marks
        // it bound.
        if (isBound()) {
            connector.connectWithLogin(targetDevice, userInfo);
        } else {
            connector.connectWithBind(targetDevice, userInfo);
        }
    }

    private boolean isBound() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(getUserId() + macAddress, false);
    }

    private String getUserId() {
        // Reads the user id from a private preferences file, falling back to "100" when the key is
        // absent.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE);
        String deviceId = "100";
        if (sharedPreferences != null) {
            deviceId = sharedPreferences.getString("miao_plus_user_id", "100");
        }
        Log.e(logTag, "connextDevice user====" + deviceId);
        return deviceId;
    }

    private void buildUserInfo() {
        userInfo = new UserInfo();
        // The SDK user id is 100 whatever getUserId returns; height, weight and birthday come from
        // the inherited userData.
        userInfo.setId(100);
        userInfo.setHeight(userData.getHeight());
        userInfo.setWeight(userData.getWeight());
        try {
            // A birthday not in yyyy-MM-dd form only prints the exception and leaves the birthday
            // unset.
            userInfo.setBirthday(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(userData.getBirthday()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        userInfo.setWearLeft(true);
    }


    private ScannerListener scanListener = new ScannerListener() {
        @Override
        public void onScan(ScanDeviceWrapper scanDeviceWrapper) {
            BluetoothDevice bluetoothDevice = scanDeviceWrapper.getDevice();
            Logger.e(logTag, "device   " + bluetoothDevice.getName());
            // Only the scanned name is lowercased, so deviceName must itself be lowercase to
            // match. Unnamed devices are skipped.
            if (bluetoothDevice.getName() != null &&
                    bluetoothDevice.getName().toLowerCase().contains(deviceName)) {
                String devName = bluetoothDevice.getName();
                String devMac = bluetoothDevice.getAddress();

                // In connect mode the MAC must equal macAddress exactly, case included; other
                // matching devices are ignored and scanning continues.
                if (connectPending) {
                    //判断扫描到的手环是否是植入的mac，否：继续扫描；是：停止扫描并连接
                    if (devMac.equals(macAddress)) {
                        connectPending = false;
                        targetDevice = bluetoothDevice;
                        Logger.e(logTag, "bluetoothDevice   " + String.valueOf(targetDevice));
                        stopScan();
                        connectToDevice();
                    }
                } else {
                    HashMap<String, Object> deviceMap = new HashMap<>();
                    deviceMap.put("device", bluetoothDevice);
                    deviceMap.put("name", devName);
                    deviceMap.put("mac", devMac);
                    // Keyed by name and MAC, so a repeat keeps the first entry, yet the whole map
                    // still goes to the callback on every hit.
                    if (!scanResults.containsKey(devName + ":" + devMac)) {
                        scanResults.put(devName + ":" + devMac, deviceMap);
                    }
                    if (scanCallback != null) {
                        Logger.e(logTag, "mScanDeviceLists size   " + scanResults.size());
                        scanCallback.onScanResult(scanResults);
                    }
                }

            }
        }

        @Override
        public void onStop() {
            stopScan();
        }
    };

    private com.garmetor.wristband.c.WristbandConnectorListener connectListener = new com.garmetor.wristband.c.WristbandConnectorListener() {
        @Override
        public void onConnect(com.garmetor.wristband.bean.ConnectedDeviceInfo deviceInfo) {

            // Marks the device bound after either a login or a bind connect. The callbacks below
            // use the connectCallback set by connectDevice.
            saveBindState(true);

            connectCallback.onConnectSuccess(null, BluetoothProfile.STATE_CONNECTED);
            // Connection and service discovery are reported back to back, with null first
            // arguments.
            connectCallback.onServicesDiscovered(null, 3);

            // Sync results arrive later through the performer listener; a false return is only
            // logged.
            if (performer.syncData()) {
                Logger.e(logTag, "prepare_sync");
            } else {
                Logger.e(logTag, "sync_data_cmd_failed");
            }
        }

        @Override
        public void onDisconnect(boolean b, boolean b1) {

        }

        @Override
        public void onConnectFailed(int i) {
            // The SDK failure code is dropped, and the caller gets ConnectException(null, 0)
            // instead.
            connectCallback.onConnectFailure(new ConnectException(null, 0));
        }
    };

    private com.garmetor.wristband.e.WristbandPerformerListener performerListener = new com.garmetor.wristband.e.WristbandPerformerListener() {

        @Override
        public void onCommandSend(boolean b, int i) {
            Log.e(logTag, "onCommandSend  success:" + b + "   commandType:" + i);

        }

        @Override
        public void onSyncDataStart(int i) {
            if (i == 0) {
                Logger.e(logTag, "SYNC_STARTED");
            } else {
                Logger.e(logTag, "SYNC_FILED");
            }
        }

        @Override
        public void onSyncDataEnd(boolean b) {
            Logger.d(logTag, "onSyncDataEnd:" + b);
        }

        @Override
        public void onSyncDataTodayTotalData(com.garmetor.wristband.bean.TodayTotalData todayTotal) {
            Log.d(logTag, "TodayTotalData:" + todayTotal);
            if (todayTotal != null) {
                JSONObject sleepObj = new JSONObject();
                try {
                    sleepObj.put("deviceType", 2);

                    // Sleep values are multiplied by 60, and both durations are their sum. For
                    // example, deep 90 and light 240 give 5400, 14400 and 19800; takeOff is always
                    // 0.
                    sleepObj.put("deepSleep", todayTotal.getDeepSleep() * 60);
                    sleepObj.put("lightSleep", todayTotal.getLightSleep() * 60);
                    sleepObj.put("effectDuration", todayTotal.getDeepSleep() * 60 + todayTotal.getLightSleep() * 60);
                    sleepObj.put("duration", todayTotal.getDeepSleep() * 60 + todayTotal.getLightSleep() * 60);
                    sleepObj.put("takeOff", 0);
                    if (dataCallback != null) {
                        dataCallback.onParseCallback(0, sleepObj.toString(), true);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                JSONObject stepObj = new JSONObject();
                try {
                    stepObj.put("deviceType", 1);
                    stepObj.put("step", todayTotal.getSteps());
                    stepObj.put("calorie", todayTotal.getCalories());
                    stepObj.put("dist", todayTotal.getDistance());
                    if (dataCallback != null) {
                        dataCallback.onParseCallback(0, stepObj.toString(), true);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // Runs after every totals callback, even a null one. This is the only place real-time
            // data is opened, so heart rate depends on a sync reaching here.
            performer.openHealthyRealTimeData(0);
        }

        @Override
        public void onFindPhone() {
            Log.e(logTag, "onFindPhone");
        }

        @Override
        public void onResponseBattery(int i, int i1) {
            Log.e(logTag, "onResponseBattery  percentage:" + i + "    charging:" + i1);
        }

        @Override
        public void onUserUnBind(boolean b) {
            Logger.e(logTag, "onUserUnBind  success:" + b);
            if (b) {
                saveBindState(false);
            }
        }

        @Override
        public void onSyncDataResult(List<com.garmetor.wristband.bean.HeartRateSampleData> heartRateSamples) {
            // Only logs the first sample's type; an empty list throws IndexOutOfBoundsException.
            com.garmetor.wristband.bean.HeartRateSampleData heartRateSample = heartRateSamples.get(0);
            int dataType = heartRateSample.getType();
            Logger.d(logTag, "dataType:" + dataType + "  size:" + heartRateSamples.size());
        }

        @Override
        public void onResultHealthyRealTimeData(int heartRate, int systolicPressure, int diastolicPressure, int bloodOxygen, int bloodFlow) {
            // Zero heart rates are skipped; the pressure, oxygen and flow values are ignored.
            if (heartRate != 0 && !heartRateReported) {
                heartRateReported = true;
                JSONObject heartObj = new JSONObject();
                try {
                    heartObj.put("deviceType", 8);
                    heartObj.put("HeartRate", heartRate);
                    if (dataCallback != null) {
                        dataCallback.onParseCallback(0, heartObj.toString(), true);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * Uses the no-argument Handler constructor, so messages run on the Looper of the thread that
     * builds this device. Message 1 starts a scan.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    startScan();
            }
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void scanBluetooth(final ScanCallback2 callback, long scanTimeMills) {
        // Listing mode: connectPending is cleared so hits go to the callback rather than
        // triggering a connect.
        Logger.e(logTag, "scanBluetooth deviceMac====" + scanTimeMills);
        scanCallback = callback;

        connectPending = false;
        startScan();
    }

    @Override
    public void connectDevice(final ConnectCallback callback, final ScanCallback2 callback2, Activity activity, View view) {
        Logger.e(logTag, "connextDevice deviceMac====" + macAddress);
        connectCallback = callback;
        scanCallback = callback2;
        state = 2;
        connectPending = true;
        heartRateReported = false;
        buildUserInfo();
        // the first scan is started with a delay
        if (firstConnect) {
            // Later calls start scanning at once through the same handler.
            firstConnect = false;
            handler.sendEmptyMessageDelayed(1, 6000);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void stopScanBluetooth() {
        stopScan();
        state = 0;
        Logger.e(logTag, "stopScanBluetooth 1 ");
    }

    /**
     * This and the data methods below only store the callback and do no reads or writes. The SDK
     * listeners deliver all JSON through whichever callback was stored last.
     */
    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] data) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        // Mirrors the name into the field used for scan matching; setDeviceMac likewise feeds MAC
        // matching and the bind key.
        this.deviceName = deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.macAddress = deviceMac;
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        super.setDevice(deviceName, deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // Closes the SDK connection only if connected, then detaches the connector and performer
        // listeners; the scanner listener stays registered.
        if (connector.isConnect()) {
            connector.close();
        }
        connector.removeConnectorListener(connectListener);
        performer.removePerformerListener(performerListener);
    }


    @Override
    public String parse(int uuidType, String value) {
        // Readings arrive through the performer listener, so there is nothing to parse here.
        return null;
    }


}
