/*
 * Connects to a device through MegaBleClient and turns its live readings into JSON for a
 * DataCallback. scanBluetooth runs a timed scan in report mode, passing every device whose name
 * contains deviceName to ScanCallback2 as a name:mac map. connectDevice runs an 8 s scan in
 * connect mode and connects to the match whose address equals deviceMac. Once connected, SDK
 * callbacks start a session with a stored token or the device MAC, send user info and, on onIdle,
 * switch on live and monitor data, which arrives in onLiveDataReceived. The connecting flag, the
 * name and MAC filters and the stored device are shared between the scan callback and the SDK
 * callback.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;
import cn.jalvovio.core.lib.bluetooth.scan.TimedLeScanCallback;

import io.mega.megablelib.MegaBleCallback;
import io.mega.megablelib.MegaBleClient;
import io.mega.megablelib.model.MegaBleDevice;
import io.mega.megablelib.model.MegaBleLive;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MegaBleConnector extends BaseBluetoothDevice {

    private final String TAG = MegaBleConnector.class.getSimpleName();

    /**
     * Used as a substring filter on scanned names, so the default matches any name that contains
     * it.
     */
    private String deviceName = "Mega";
    private String deviceMac = "";

    /**
     * 蓝牙扫描回调接口
     */
    private ScanCallback2 scanCallback;

    /**
     * 蓝牙连接回调接口
     */
    private ConnectCallback connectCallback;

    /**
     * Receives live readings; readings are dropped while it is null, which lasts until one of the
     * DataCallback setters runs.
     */
    private DataCallback dataCallback;


    private Context context;
    private MegaBleClient client;
    private BluetoothAdapter adapter;
    private MegaBleDevice device;
    private final int tipWhat = 10000;
    /**
     * A no-argument Handler bound to the Looper of the constructing thread; onKnockDevice sends
     * its toast through it so the toast is shown on that thread.
     */
    public Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == tipWhat) {
                Toast.makeText(context, "请摇晃戒指", Toast.LENGTH_LONG).show();
            }
        }
    };


    public MegaBleConnector(Context context) {
        this(context, null);
    }

    /**
     * Before setDevice is called, the scan filter is the default name "Mega" with an empty MAC, so
     * connect mode never connects.
     */
    public MegaBleConnector(Context context, DeviceConfig config) {
        super(context, config);
        this.context = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        initSdk();
    }

    private boolean timedOut = false;
    // true: 扫描到指定设备后直接连接; false: 只上报扫描结果
    private boolean connecting = false;


    /**
     * Returns without any callback when already connected, and reports a connect failure when
     * getBleClient gives no client. The timeout is handed to TimedLeScanCallback, which ends the
     * scan through onScanTimeout.
     */
    private void startScan(final long timeout) {
        bleClient = getBleClient();
        if(isConnected()){
            return;
        }
        if (bleClient != null) {
            bleClient.startLeScan(new TimedLeScanCallback(timeout) {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] record) {
                    String address = device.getAddress();
                    String name = device.getName();

                    Logger.debug(TAG, "device: " + name + "  mac: " + address);
                    Logger.debug(TAG, "deviceMac: " + deviceMac);


                    // Devices with no name are ignored first, then names that do not contain
                    // deviceName.
                    if (TextUtils.isEmpty(name)) return;

                    if (!name.contains(deviceName)) return;


                    // In connect mode only a name match whose address equals deviceMac connects
                    // and ends the scan; other name matches are skipped and scanning continues.
                    if (connecting) {
                        // Both an empty deviceMac and any other address leave scanning running.
                        if (!TextUtils.isEmpty(deviceMac) && deviceMac.equals(address)) {
                            client.connect(device.getAddress(), device.getName());
                            stopScan();
                        }
                    } else {

                        // Report mode: each match is stored under name:mac and the whole map is
                        // reported on every match.
                        HashMap<String, Object> deviceMap = new HashMap<>();
                        deviceMap.put("device", device);
                        deviceMap.put("name", name);
                        deviceMap.put("mac", address);
                        scanResults.put(name + ":" + address, deviceMap);

                        if (scanCallback == null) return;
                        scanCallback.onScanResult(scanResults);
                    }
                }

                @Override
                public void onScanTimeout() {
                    Logger.debug(TAG, deviceMac + " ：扫描时间结束... " + scanCallback);
                    // In connect mode a timeout reports nothing, neither results nor a failure.
                    if (connecting) return;
                    if (scanCallback == null) return;
                    scanCallback.onScanResult(scanResults);
                }
            });
        } else {
            if (connectCallback != null) {
                connectCallback.onConnectFailure(null);
            }
        }
    }


    /**
     * connectCallback is called here without a null check, so connectDevice must have stored one
     * before any connection state change arrives.
     */
    private MegaBleCallback callback = new MegaBleCallback() {
        @Override
        public void onBatteryChanged(int level, int electricityStatus) {

        }

        @Override
        public void onConnectionStateChange(boolean connectState, MegaBleDevice bleDevice) {
            if (connectState) {
                // Stored for onStart, which needs its MAC when no token is saved.
                device = bleDevice;
                connectCallback.onConnectSuccess(null, 2);
                connectCallback.onServicesDiscovered(null, 3);
            } else {
                connectCallback.onConnectFailure(null);
            }
        }

        @Override
        public void onDailyDataComplete(byte[] data) {

        }

        @Override
        public void onDeviceInfoReceived(MegaBleDevice bleDevice) {
            Log.d(TAG, "setUserInfo" + bleDevice.toString());

        }

        @Override
        public void onError(int errorCode) {
            Log.e(TAG, "Error code: " + errorCode);
        }

        @Override
        public void onIdle() {
            // Live and monitor data are turned on only once the device is idle; blDisConnect turns
            // both off.
            client.toggleLive(true);
            client.toggleMonitor(true);
        }

        @Override
        public void onKnockDevice() {
            Log.d(TAG, "onKnockDevice!!!");

            tipHandler.sendEmptyMessage(tipWhat);
        }

        @Override
        public void onLiveDataReceived(MegaBleLive megaBleLive) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("deviceType", 9);
                jo.put("spO2", megaBleLive.getSpo());
                jo.put("heartRate", megaBleLive.getHr());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Readings are sent as JSON with deviceType 9 and dropped when no dataCallback is set.
            if (dataCallback != null)
                dataCallback.onParseCallback(0, jo.toString(), true);
        }

        @Override
        public void onOperationStatus(int status) {
            String message;
            // Maps the status to a message: 0 success, 0xa1 low battery, 0x23 busy or repeated,
            // 0x02 no data, 0xa4 refused, anything else unknown. Every status, success included,
            // is shown as a long toast.
            if (status == 0) {
                message = "Success, 操作成功";
            } else if (status == 0x00a1) {
                message = "Err, 设备低电";
            } else if (status == 0x23) {
                message = "Err, 设备正忙, 或重复操作";
            } else if (status == 0x02) {
                message = "Err, 无数据可传输";
            } else if (status == 0xa4) {
                message = "Err, 拒绝操作";
            } else {
                message = "Err, 未知状态";
            }
            Toast.makeText(context, message + "", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onReadyToDfu() {

        }

        @Override
        public void onRssiReceived(int i) {
            Log.d(TAG, "onRssiReceived: " + i);
        }

        @Override
        public void onSetUserInfo() {
            Log.d(TAG, "setUserInfo");
            // Sends fixed values rather than anything from userData.
            client.setUserInfo((byte) 25, (byte) 1, (byte) 0xAA, (byte) 0x3C, (byte) 0x00);
        }

        @Override
        public void onStart() {
            // A token saved by onTokenReceived selects startWithToken. With none saved, the
            // session starts from the MAC of the device stored on connection.
            SharedPreferences spf = context.getSharedPreferences("zhaoguan", Context.MODE_PRIVATE);
            String token = spf.getString("zhaoguan_token", "");
            if (TextUtils.isEmpty(token)) {
                client.startWithoutToken("YOUR_MEGA_CLIENT_ID", device.getMac());
            } else {
                client.startWithToken("YOUR_MEGA_CLIENT_ID", token);
            }
        }

        @Override
        public void onSyncMonitorDataComplete(byte[] bytes) {
            Log.d(TAG, "onSyncMonitorDataComplete: " + Arrays.toString(bytes));
        }

        @Override
        public void onSyncingDataProgress(int i) {
            Log.d(TAG, "onSyncingDataProgress: " + i);
        }

        @Override
        public void onTokenReceived(String s) {
            Log.d(TAG, "onTokenReceived");
            // apply writes asynchronously; the saved token is read by the next onStart.
            SharedPreferences.Editor editor = context.getSharedPreferences("zhaoguan", Context.MODE_PRIVATE).edit();
            editor.putString("zhaoguan_token", s);
            editor.apply();
        }
    };

    /**
     * Can be called more than once: the adapter is fetched each time, but the client is created
     * only once, so connectDevice calling it again reuses the same client.
     */
    private void initSdk() {
        Logger.debug(TAG, deviceMac + " ：initBandSDK...1 ");
        BluetoothManager newBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = newBluetoothManager.getAdapter();
        if (client == null) {
            client = new MegaBleClient(context, callback);
            client.setDebugEnable(true);
        }

    }

    /**
     * Switching off live and monitor data is wrapped in try, so any exception there, a missing
     * client included, still lets the disconnect step run. The disconnect itself is skipped when
     * there is no client.
     */
    public void blDisConnect() {
        try {
            client.toggleLive(false);
            client.toggleMonitor(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (client != null) {
            client.disConnect();
        }

    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        Log.d(TAG, "closeBluetoothGatt: ");
        blDisConnect();
    }

    /**
     * Connect mode with a fixed 8000 ms scan. A connection happens only if a device matching both
     * deviceName and deviceMac is seen, and the outcome arrives through onConnectionStateChange.
     */
    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanCallback, Activity activity, View view) {
        this.connectCallback = connectCallback;
        this.scanCallback = scanCallback;

        connecting = true;
        initSdk();
        startScan(8 * 1000);

    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        dataCallback = callback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        dataCallback = callback;
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        dataCallback = callback;
    }

    @Override
    public String parse(int type, String data) {
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
        dataCallback = callback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
        dataCallback = callback;
    }

    /**
     * Switches to report mode, so matches are listed instead of connected to.
     */
    @Override
    public void scanBluetooth(ScanCallback2 callback, long timeout) {
        connecting = false;
        connectCallback = connectCallback;
        scanCallback = callback;


        Logger.debug(TAG, deviceMac + " ：scanBluetooth... ");

        startScan(timeout);
    }

    /**
     * Updates the name and MAC filters that startScan reads for each scan result.
     */
    @Override
    public void setDevice(String name, String mac) {
        super.setDevice(name, mac);
        Logger.error(TAG, "deviceName   " + name);
        Logger.error(TAG, "deviceMac  " + mac);
        setDeviceName(name);
        setDeviceMac(mac);
    }

    @Override
    public void setDeviceMac(String mac) {
        super.setDeviceMac(mac);
        deviceMac = mac;
    }

    @Override
    public void setDeviceName(String name) {
        super.setDeviceName(name);
        deviceName = name;
    }

    /**
     * Ends the scan through the base class; in connect mode it is called right after
     * client.connect.
     */
    public void stopScan() {
        stopScanBluetooth();
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] data) {
        dataCallback = callback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] data) {
        dataCallback = callback;
    }

    private class TimeoutTask implements Runnable {
        @Override
        public void run() {
            MegaBleConnector.this.stopScan();
            if (MegaBleConnector.this.timedOut) {
                MegaBleConnector.this.connectCallback.onConnectFailure(null);
            } else {
                if (MegaBleConnector.this.scanCallback == null) {
                    return;
                }

                MegaBleConnector.this.scanCallback.onScanResult(MegaBleConnector.this.scanResults);
            }

        }
    }

    private TimeoutTask timeoutTask;
}
