/*
 * Runs a blood-pressure measurement through the iknet SDK, with a volatile state field switching
 * one discovery receiver between scan mode (1) and connect mode (2). scanBluetooth collects found
 * devices whose name contains "BP" into scanResults and hands them over after scanTime.
 * connectDevice waits for the device whose address equals deviceMac, then sets state 3 and starts
 * the SDK from a worker thread after a 3 s pause. measureListener turns SDK events into
 * ConnectCallback calls and a JSON reading for dataListener, and stops the SDK after each result
 * or error; closeBluetoothGatt resets state to 0, which also makes a still sleeping worker return
 * before starting the SDK.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.iknet.iknetbluetoothlibrary.MeasurementResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blood-pressure meter driven by the iknet BluetoothManager SDK instead of the base class GATT
 * calls. The read, write and notification overrides only store the DataCallback, and results reach
 * it from the SDK's measure listener. Devices are found by classic discovery through a receiver
 * registered in the constructor and again by a scan or connect after it was unregistered.
 */
public class BpDevice extends BaseBleDevice {
    private final String logTag = BpDevice.class.getSimpleName();



    /**
     * deviceMac is the address a connect waits for; setDeviceMac keeps it in step with the base
     * class copy.
     */
    private String deviceName = "";
    private String deviceMac = "";
    private ConnectCallback connectListener;

    /**
     * Read and written from the main thread, the discovery receiver and the connect worker thread,
     * hence volatile. It is set to 1 by scanBluetooth, 2 by connectDevice, 3 when the target is
     * found or the SDK reports a connection, and 0 by closeBluetoothGatt and stopScanBluetooth.
     */
    private volatile int state = 0; //0-无操作  1-扫描  2-连接  3-开始连接
    private DataCallback dataListener;
    /**
     * Bound to the main looper, so the scan timeout and the delayed SDK stop both run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean pending = false;

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private ScanCallback2 scanListener;
    private IntentFilter filter;
    /**
     * Guards registerReceiver so the receiver is registered at most once until unregisterReceiver
     * clears the flag.
     */
    private boolean receiverRegistered;

    private final BluetoothManager bluetoothManager;
    private BluetoothManager.OnBTMeasureListener measureListener = new BluetoothManager.OnBTMeasureListener() {
        @Override
        public void onConnected(boolean success, BluetoothDevice bluetoothDevice) {
            Logger.debug(logTag, "是否连接成功===================================");
            if (!success) {
                // A failed SDK connection goes straight to onConnectFailure, and state is left as
                // it was.
                connectListener.onConnectFailure(null);
                return;
            }

            state = 3;
            // Success fires onConnectSuccess and onServicesDiscovered back to back, each with null
            // as the first argument.
            connectListener.onConnectSuccess(null, 2);
            connectListener.onServicesDiscovered(null, 3);


        }

        @Override
        public void onDisconnected(BluetoothDevice bluetoothDevice) {
            Logger.debug(logTag, "onDisconnected");
            // After a disconnect the SDK is stopped and the receiver dropped; a later scan or
            // connect registers it again.
            myStopBT();
            unregisterReceiver();
        }

        @Override
        public void onFoundFinish(List<BluetoothDevice> bluetoothDeviceList) {

        }

        @Override
        public void onMeasureError() {
            Logger.debug(logTag, "测量错误");
            // An error only stops the SDK; dataListener is not told.
            myStopBT();
        }

        @Override
        public void onMeasureResult(MeasurementResult measurementResult) {
            int xueyabazhang = measurementResult.getCheckShrink();
            int xueyaschang = measurementResult.getCheckDiastole();
            int maibo = measurementResult.getCheckHeartRate();


            // The three SDK values go under gaoya, diya and xinlv with deviceType 3, the same
            // shape LsBpmDevice and MumuBleDevice return from parse.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("deviceType", 3);
                jsonObject.put("gaoya", xueyabazhang);
                jsonObject.put("diya", xueyaschang);
                jsonObject.put("xinlv", maibo);
                Logger.error(logTag, "onMeasureResult " + jsonObject.toString());

                // A reading that arrives before any read, write or notify override has set
                // dataListener is dropped.
                if (dataListener != null) {
                    dataListener.onParseCallback(0, jsonObject.toString(), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The SDK is stopped after every result, including when building the JSON failed.
            myStopBT();

        }

        @Override
        public void onPower(String s) {
            Logger.debug(logTag, "电量====" + s);

        }

        @Override
        public void onRunning(String xueyabazhang) {
            Logger.debug(logTag, "测量过程中的值" + xueyabazhang);

        }


    };



    public BpDevice(Context context) {
        this(context, null);
    }

    public BpDevice(Context context, DeviceConfig config) {
        super(context, config);
        this.context = context;
        // Pushes the fields' initial values into the base class through the overridden setters.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);


        // Shared SDK instance from getInstance; the final field keeps the same instance for this
        // object's life.
        bluetoothManager = BluetoothManager.getInstance(context);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // onReceive acts only on ACTION_FOUND; broadcasts for the other three actions reach it and
        // are ignored.
        filter = new IntentFilter();

        // 设置广播信息过滤

        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);

        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // 注册广播接收器，接收并处理搜索结果
        registerReceiver();
    }

    private void registerReceiver() {
        if (!receiverRegistered) {
            context.registerReceiver(discoveryReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * closeBluetoothGatt and onDisconnected both unregister; the second call throws
     * IllegalArgumentException, which is caught here. The next scan or connect registers the
     * receiver again.
     */
    private void unregisterReceiver() {
        try {
            context.unregisterReceiver(discoveryReceiver);
        } catch (Exception e) {
            Logger.debug(logTag, "自己解广播注册时的异常+" + e);
        }
        receiverRegistered = false;
    }

    @Override
    public void closeBluetoothGatt() {
        // State 0 goes first: a connect worker thread still in its 3 s sleep then sees state != 3
        // and returns without starting the SDK.
        state = 0;
        unregisterReceiver();
        // Measurement stops now, while the full SDK stop runs 2 s later on the main thread; that
        // posted stop is not cancelled by a later connect.
        bluetoothManager.stopMeasure();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myStopBT();
            }
        }, 2000);
        super.closeBluetoothGatt();
    }

    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 callback2, Activity activity, View view) {

        Logger.error(logTag, "connextDevice");
        connectListener = connectCallback;
        this.scanListener = callback2;
        // No timeout is set here; the connect only proceeds when discovery reports deviceMac, and
        // discovery runs until that match cancels it or the adapter ends it.
        state = 2;
        registerReceiver();
        bluetoothAdapter.startDiscovery();
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        dataListener = callback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        dataListener = callback;
    }

    @Override
    public boolean isConnected() {
        // Asks the SDK rather than the base class; the scan timeout uses it to decide whether to
        // report.
        return bluetoothManager.isConnectBT();
    }

    public void myStopBT() {
        try {
            // Exceptions from the SDK stop are logged and swallowed, since this is called from
            // several paths, including the delayed stop after close.
            bluetoothManager.stopBTAffair();
        } catch (Exception e) {
            Logger.debug(logTag, "三方解广播注册时的异常+" + e);
        }
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        dataListener = callback;
    }

    @Override
    public String parse(int dataType, String data) {
        // Returns null because readings reach dataListener already as JSON from measureListener.
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
        dataListener = callback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
        dataListener = callback;
    }

    @Override
    public void scanBluetooth(final ScanCallback2 callback, long scanTime) {
        this.scanListener = callback;
        Logger.error(logTag, "scanBluetooth");
        // scanResults is keyed by name:mac, so repeated ACTION_FOUND broadcasts for one device
        // overwrite one entry instead of adding more.
        scanResults.clear();
        registerReceiver();
        bluetoothAdapter.startDiscovery();

        state = 1;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the SDK already reports a connection when the timeout fires, discovery is
                // left running and no result is delivered. A connect started meanwhile keeps its
                // discovery running too.
                if (!isConnected()) {
                    Logger.debug(logTag, deviceMac + " ：扫描时间结束，停止扫描... " + callback);
                    if (state < 2) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    if (null == callback) {
                        //异常 退出
                        return;
                    }
                    callback.onScanResult(scanResults);
                }
            }
        }, scanTime);
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        super.setDevice(deviceName, deviceMac);
        Logger.error(logTag, "deviceName   " + deviceName);
        Logger.error(logTag, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        // This copy is what the receiver compares found addresses against in connect mode.
        this.deviceMac = deviceMac;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void stopScanBluetooth() {
        // Only state changes here: discovery keeps running, and a pending scan timeout still
        // fires, cancels discovery because state is below 2, and delivers scanResults.
        state = 0;
        Logger.error(logTag, "stopScanBluetooth 1 ");


    }

    @Override
    public void writeDataToCharacteristic(final DataCallback callback, byte[] data) {
        dataListener = callback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] data) {
        dataListener = callback;
    }


    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // 搜索到新设备广播：ACTION_FOUND
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Bundle bundle = intent.getExtras();
                Object[] lstName = bundle.keySet().toArray();

                // 显示所有收到的消息及其细节
                for (int i = 0; i < lstName.length; i++) {
                    String keyName = lstName[i].toString();
                    // Logs every extra of the broadcast, using its key as the log tag.
                    Log.e(keyName, String.valueOf(bundle.get(keyName)));
                }

                // 搜索发现设备时，取得设备的信息；注意，这里有可能重复搜索同一设备

                // 从Intent中获取设备对象
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Unnamed devices are skipped in scan mode only, since connect mode matches only
                // by address.
                if (device.getName() == null && state != 2) {
                    return;
                }
                // 1、扫描
                if (state == 1) {
                    // contains is case-sensitive, so a name with a lower-case "bp" is not
                    // collected; devices found in state 0 or 3 are ignored.
                    if (device.getName().contains("BP")) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("device", device);
                        map.put("name", device.getName());
                        map.put("mac", device.getAddress());
                        scanResults.put(device.getName() + ":" + device.getAddress(), map);
                    }
                }
                // 2、连接
                else if (state == 2) {
                    // Exact, case-sensitive string match, so deviceMac must be in the form
                    // getAddress returns.
                    if (device.getAddress().equals(deviceMac)) {
                        // Runs off the main thread so the 3 s sleep does not block it. Discovery
                        // is cancelled before the wait, and state becomes 3 before it.
                        state = 3;
                        // With state already 3, further ACTION_FOUND broadcasts for the same
                        // address fail the state 2 check, so only one worker thread starts.
                        new Thread() {
                            public void run() {
                                super.run();

                                bluetoothAdapter.cancelDiscovery();
                                try {
                                    sleep(3000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                Log.e(logTag, "搜索到脉搏波设备");
                                // Rechecked after the sleep: closeBluetoothGatt (state 0) or a new
                                // connectDevice (state 2) in the meantime ends this attempt.
                                if (state != 3) {
                                    return;
                                }
                                Logger.error(logTag, "开始连接");
                                // initSDK comes before startBTAffair; the connection outcome then
                                // arrives through measureListener.onConnected.
                                bluetoothManager.initSDK();
                                bluetoothManager.startBTAffair(measureListener);
                            }
                        }.start();

                    }
                }
            }
        }
    };
}
