/*
 * Drives a Bluetooth thermometer through a bound BluetoothLeService and the intents it broadcasts,
 * instead of through the characteristic read and write methods, which are left empty here. The
 * constructor starts and binds the service, and onServiceConnected starts a scan chosen by
 * boundState. connectDevice registers BleStatusReceiver and runs a timed LE scan for the address
 * in deviceMac8; a match is saved through wellarixManager and handed to the service to connect.
 * The receiver turns GATT broadcasts into ConnectCallback calls, starts temperature polling on
 * handler2, and sends each parsed temperature as JSON to the DataCallback given to
 * onServicesDiscovered. closeBluetoothGatt unregisters the receiver and stops polling, so it must
 * follow a connectDevice call.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;
import cn.jalvovio.core.lib.bluetooth.scan.TimedLeScanCallback;

import com.wellarix.ble.BluetoothLeService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WellarixBluetoothDevice extends BaseBluetoothDevice {
    /**
     * presetName and deviceMac8 are kept in step with the base class by the setDeviceName and
     * setDeviceMac overrides; with the empty default address, no scan result can match until a MAC
     * is set.
     */
    private String presetName = "wellarix";
    private String deviceMac8 = "";
    private com.wellarix.ble.BoundDeviceManager wellarixManager;
    private com.wellarix.model.SmartDeviceInfo boundDevice;
    /**
     * Read from checkBoundState in the constructor and set to 2 by bindDevice; startScanByState
     * treats 1 and 3 as a general scan, 2 as an auto-scan for the stored device, and any other
     * value starts no scan.
     */
    private int boundState = 0;
    /**
     * Reset by connectDevice and set by the first SERVICES_DISCOVERED broadcast; it blocks
     * duplicate success callbacks and tells onScanTimeout whether to report failure.
     */
    private boolean servicesDiscovered = false;
    private BleStatusReceiver gattReceiver = new BleStatusReceiver();
    private BluetoothLeService leService;
    /**
     * Holds the DataCallback from onServicesDiscovered; until it is set, parsed temperatures are
     * dropped.
     */
    private DataCallback notifyCharacteristic;
    /**
     * Created with the no-argument Handler constructor, so pollRunnable runs on the looper of the
     * thread that built this object.
     */
    private Handler handler2 = new Handler();
    // Requests the real-time temperature every 2 seconds
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            writeRtdData(com.wellarix.ble.DeviceProtocol.rRtTemperature1Cmd());
            // The runnable reschedules itself, so a single removeCallbacks call ends the whole
            // chain.
            handler2.postDelayed(pollRunnable, 2000);
        }
    };
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            leService = ((BluetoothLeService.LocalBinder) arg1).getService();
            // Binding is asynchronous, so boundState may already have been changed to 2 by
            // bindDevice before this runs.
            startScanByState();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // With leService null again, bindDevice only saves the device and records state 2.
            leService = null;
        }
    };
    private TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            // Once the link is down, the task cancels pollTimer and clears the field.
            if (!isConnected()) {
                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer = null;
                }
                return;
            }
            if (notifyCharacteristic != null) {
                readDataFromCharacteristic(notifyCharacteristic);
            }
        }
    };
    private Timer pollTimer;
    private ScanCallback2 connectConfig;
    private ConnectCallback connectCallback;

    public WellarixBluetoothDevice(Context context) {
        this(context, null);
    }

    public WellarixBluetoothDevice(Context context, DeviceConfig device) {
        super(context, device);
        // Going through the overrides writes the defaults into both the base class and the local
        // fields.
        setDeviceName(presetName);
        setDeviceMac(deviceMac8);
        wellarixManager = com.wellarix.ble.BoundDeviceManager.getInstance(context);
        boundState = wellarixManager.checkBoundState(context);
        boundDevice = new com.wellarix.model.SmartDeviceInfo();
        // In state 2, the empty device is replaced by the one stored in wellarixManager, and
        // startScanByState then auto-scans for it.
        if (boundState == 2) {
            boundDevice = wellarixManager.getBoundedSmartDevice();
        }
        Intent intent = new Intent();
        intent.setClass(context, BluetoothLeService.class);
        context.startService(intent);
        // Binding through the application context keeps the connection independent of any
        // Activity; onServiceConnected is called later, not during this constructor.
        context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    private void startScan(long timeout) {
        // If getBleClient returns null, no scan starts, and no failure is reported from here.
        bleClient = getBleClient();
        if (isConnected()) {
            return;
        }
        if (bleClient != null) {
            bleClient.startLeScan(new TimedLeScanCallback(timeout) {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    String uuid = device.getAddress();
                    // The address must equal deviceMac8 exactly, so "aa:bb:cc:dd:ee:ff" does not
                    // match "AA:BB:CC:DD:EE:FF".
                    if (!TextUtils.isEmpty(uuid) && uuid.equals(deviceMac8)) {
                        // Stopping first keeps a second advertisement from the same device from
                        // running bindDevice again.
                        bleClient.stopScan(null);
                        bindDevice(device);
                    }
                }

                @Override
                public void onScanTimeout() {
                    Logger.debug(tag, deviceMac8 + " ：扫描时间结束... " + leService);
                    // With connectDevice's 10000 ms timeout, a connection that has not reached
                    // service discovery by then is reported as a failure, even when the device was
                    // found.
                    if (!servicesDiscovered) {
                        connectCallback.onConnectFailure(null);
                    }
                }
            });
        }
    }

    private void bindDevice(BluetoothDevice device) {
        // The same boundDevice object is filled in and stored, so it is also the one later passed
        // to autoScanSmartDevice.
        boundDevice.setDeviceAddress(device.getAddress());
        boundDevice.setDeviceName(device.getName());
        wellarixManager.setBoundedSmartDevice(boundDevice);

        // leService is set only after onServiceConnected. The device is saved through
        // wellarixManager before the service binds and connects to it. If the service has not
        // bound yet, the saved device is auto-scanned once it binds.
        if (leService == null) {
            boundState = 2;
            return;
        }
        // The service is told which device to use and stops its own scan before connecting; the
        // result arrives later as GATT broadcasts to BleStatusReceiver.
        leService.boundSelectedDevice(boundDevice);
        leService.stopScan();
        leService.connectBtble();
    }

    private static IntentFilter buildGattFilter() {
        // Every action the receiver compares against must be added here, or its branch never runs.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_ADD_DEVICE");//扫描返回设备信息广播
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_END_SCAN");//扫描里面结束广播
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DEVICE_NOT_FOUD");//未发现设备广播
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DEVICE_FOUD");//发现设备广播
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_RESULT");//从设备中得到的历史记录广播
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_PARSE");//解析后历史记录广播
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DIS_RTD_RESULT");//从设备中得到的实时温度广播
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DIS_RTD_PARSE");//解析后实时温度广播
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_SEND");//订阅历史记录发送的数据广播
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_DIS_RTD_SEND");//订阅实时温度发送的数据广播
        intentFilter.addAction("com.wellarix.smartpregnant.ACTION_SET_CHARA");//设置可写属性

        return intentFilter;
    }

    private void writeRtdData(byte[] data) {
        // Records the command in the static lastRtdData, which is shared by all instances, before
        // sending it to the service.
        lastRtdData = data;
        this.leService.readRtdData(data);
    }

    private static byte[] lastRtdData = null;

    private void startScanByState() {
        // Called from onServiceConnected, just after leService is set.
        if ((boundState == 1) || (boundState == 3)) {
            if (leService != null) {
                leService.scanSmartDevices(context);
            }
        } else if (boundState == 2) {
            leService.autoScanSmartDevice(context, boundDevice);
        }
    }

    @Override
    public void closeBluetoothGatt() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // depends on an earlier connectDevice call.
        context.unregisterReceiver(gattReceiver);
        if (connectCallback != null) {
            // Closing is reported to the caller through the same failure callback that a
            // disconnect uses.
            connectCallback.onConnectFailure(null);
        }

        handler2.removeCallbacks(pollRunnable);
    }

    @Override
    public void connectDevice(ConnectCallback callback, ScanCallback2 scanCallback, Activity activity, View view) {
        this.connectConfig = scanCallback;
        this.connectCallback = callback;
        // Cleared so that the next SERVICES_DISCOVERED broadcast can report success again for this
        // connection.
        servicesDiscovered = false;
        // From API 33 the receiver is registered as not exported, so only broadcasts from within
        // the app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(gattReceiver, buildGattFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(gattReceiver, buildGattFilter());
        }
        startScan(10000);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback characteristic) {

    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback characteristic) {

    }

    @Override
    public void onServicesDiscovered(DataCallback characteristic) {
        // This callback is the only link to the caller for data; the receiver sends temperature
        // JSON to it through onParseCallback.
        this.notifyCharacteristic = characteristic;
    }

    @Override
    public String parse(int type, String data) {
        // Temperature text is parsed in BleStatusReceiver, so this returns null for every type.
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback characteristic) {

    }

    @Override
    public void readDataFromDescriptor(DataCallback characteristic) {

    }


    @Override
    public void setDevice(String name, String mac) {
        // The overrides below also pass the values to the base class, so it receives them twice
        // while presetName and deviceMac8 stay in step.
        super.setDevice(name, mac);
        setDeviceName(name);
        setDeviceMac(mac);
    }

    @Override
    public void setDeviceMac(String mac) {
        super.setDeviceMac(mac);
        // The scan callback reads this field on each result, so changing it during a scan changes
        // which device matches.
        deviceMac8 = mac;
    }

    @Override
    public void setDeviceName(String name) {
        super.setDeviceName(name);
        presetName = name;
    }

    @Override
    public void stopScanBluetooth() {
        super.stopScanBluetooth();
    }

    @Override
    public void writeDataToCharacteristic(DataCallback characteristic, byte[] data) {

    }

    @Override
    public void writeDataToDescriptor(DataCallback characteristic, byte[] data) {

    }

    private class BleStatusReceiver extends BroadcastReceiver {
        private String logTag = "BleBroadcastRcv";
        /**
         * action and extraData are overwritten by every broadcast; only the parsed real-time
         * branch uses extraData afterwards.
         */
        String action = null;
        String extraData = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if ("com.wellarix.smartpregnant.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(logTag, "ACTION_GATT_CONNECTED");
            } else if ("com.wellarix.smartpregnant.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(logTag, "ACTION_GATT_DISCONNECTED");
                // Polling stops and the failure is reported, but servicesDiscovered stays true
                // until the next connectDevice.
                handler2.removeCallbacks(pollRunnable);
                connectCallback.onConnectFailure(null);
            } else if ("com.wellarix.smartpregnant.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(logTag, "ACTION_GATT_SERVICES_DISCOVERED");
                // A repeated discovery broadcast would otherwise send success twice and start a
                // second polling chain.
                if (servicesDiscovered) {
                    return;
                }
                servicesDiscovered = true;
                connectCallback.onConnectSuccess(null, 2);
                connectCallback.onServicesDiscovered(null, 3);
                // The first temperature request goes out 500 ms after discovery, and pollRunnable
                // then repeats every 2000 ms. Polling stops when closeBluetoothGatt removes the
                // callback, on disconnect, or when the read characteristic is missing.
                handler2.postDelayed(pollRunnable, 500);
                try {
                    // Blocks the thread running onReceive for 50 ms before the service's read
                    // characteristic is checked.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (leService.getmReadChara() != null) {
                    // Notifications on the read characteristic are what carry the temperature
                    // results back as broadcasts.
                    leService.setCharacteristicNotification(leService.getmReadChara(), true);
                } else {
                    // This failure can follow the onConnectSuccess and onServicesDiscovered calls
                    // made above for the same connection, so polling is stopped as well.
                    handler2.removeCallbacks(pollRunnable);
                    connectCallback.onConnectFailure(null);
                }

            } else if ("com.wellarix.smartpregnant.ACTION_DEVICE_FOUD".equals(action)) {
                // Sent after the service finds the device it was asked to look for; the connection
                // result arrives later as a GATT broadcast.
                boolean isSuccess = leService.connectBtble();
                if (isSuccess) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    connectCallback.onConnectFailure(null);
                }
            } else if ("com.wellarix.smartpregnant.ACTION_DEVICE_NOT_FOUD".equals(action)) {
            } else if ("com.wellarix.smartpregnant.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d(logTag, "ACTION_DATA_AVAILABLE");
            } else if ("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_RESULT".equals(action) || "com.wellarix.smartpregnant.ACTION_DIS_HISTORY_PARSE".equals(action)) {
                extraData = intent.getStringExtra("com.wellarix.smartpregnant.EXTRA_DATA");
            } else if ("com.wellarix.smartpregnant.ACTION_DIS_RTD_RESULT".equals(action)) {
                extraData = intent.getStringExtra("com.wellarix.smartpregnant.EXTRA_DATA");
                Log.d(logTag, "ACTION_DATA_AVAILABLE" + extraData);
            } else if ("com.wellarix.smartpregnant.ACTION_DIS_RTD_PARSE".equals(action)) {
                extraData = intent.getStringExtra("com.wellarix.smartpregnant.EXTRA_DATA");
                // For example, "36.5℃" becomes "36.5".
                if (!TextUtils.isEmpty(extraData) && extraData.contains("℃")) {
                    extraData = extraData.replace("℃", "");
                }
                Log.d(logTag, "实时温度" + extraData);
                JSONObject dataJson = new JSONObject();
                try {
                    dataJson.put("deviceType", 5);
                    // Builds {"deviceType":5,"temperature":"36.5"}; a missing extra is
                    // concatenated as the text "null".
                    dataJson.put("temperature", "" + extraData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (notifyCharacteristic != null) {
                    notifyCharacteristic.onParseCallback(0, dataJson.toString(), true);
                }
            } else if ("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_SEND".equals(action)) {
                // The value is stored but not passed on to any callback.
                extraData = intent.getStringExtra("com.wellarix.smartpregnant.EXTRA_DATA");
            }
        }

    }
}
