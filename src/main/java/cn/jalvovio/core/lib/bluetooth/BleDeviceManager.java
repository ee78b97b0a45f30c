/*
 * Keeps one shared manager that picks a device driver for a numeric device id, runs its scan,
 * connect and GATT calls, and reports events to java.util.Observable observers. initBleManager
 * looks the id up in DeviceFactory. For scan types 1 and 2 it builds the matching
 * BaseBluetoothDevice through the name chain in createDevice and gives it the shared UserData.
 * Most later calls delegate to that driver and do nothing while it is null. Driver results come
 * back through the DataCallback methods and the connect and scan callbacks, and postMessage wraps
 * each in a HashMap whose what key holds one of the msg constants. A broadcast receiver tracks
 * adapter power and ACL link changes in bleState and connectState, drops the driver when Bluetooth
 * goes off, and replays a connect or scan that was requested while it was off.
 */
package cn.jalvovio.core.lib.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.model.DeviceInfo2;
import cn.jalvovio.core.lib.bluetooth.model.UserData;
import cn.jalvovio.core.lib.bluetooth.device.AigoBandDevice;
import cn.jalvovio.core.lib.bluetooth.device.BbtxThermometer;
import cn.jalvovio.core.lib.bluetooth.device.BaseBluetoothDevice;
import cn.jalvovio.core.lib.bluetooth.device.BiolandBloodPressureDevice;
import cn.jalvovio.core.lib.bluetooth.device.BloodPressureDevice;
import cn.jalvovio.core.lib.bluetooth.device.BloodPressureDevice2;
import cn.jalvovio.core.lib.bluetooth.device.BloodPressureMonitor;
import cn.jalvovio.core.lib.bluetooth.device.BodyMiniScale;
import cn.jalvovio.core.lib.bluetooth.device.NorvaRiaDevice;
import cn.jalvovio.core.lib.bluetooth.device.BodyScale;
import cn.jalvovio.core.lib.bluetooth.device.BosmaDevice;
import cn.jalvovio.core.lib.bluetooth.device.BandDevice;
import cn.jalvovio.core.lib.bluetooth.device.BpDevice;
import cn.jalvovio.core.lib.bluetooth.device.SportBandDevice;
import cn.jalvovio.core.lib.bluetooth.device.WatchBluetoothDevice;
import cn.jalvovio.core.lib.bluetooth.device.EcgCardConnector;
import cn.jalvovio.core.lib.bluetooth.device.FetalMonitorDevice;
import cn.jalvovio.core.lib.bluetooth.device.FsrkbBloodPressureDriver;
import cn.jalvovio.core.lib.bluetooth.device.GlucoseDevice;
import cn.jalvovio.core.lib.bluetooth.device.GlucoseDevice2;
import cn.jalvovio.core.lib.bluetooth.device.GlucoseDevice3;
import cn.jalvovio.core.lib.bluetooth.device.GlucoseDevice4;
import cn.jalvovio.core.lib.bluetooth.device.GlucoseMeterDevice;
import cn.jalvovio.core.lib.bluetooth.device.GlucoseMeterDriver;
import cn.jalvovio.core.lib.bluetooth.device.HcoorScaleBluetooth;
import cn.jalvovio.core.lib.bluetooth.device.WellarixBluetoothDevice;
import cn.jalvovio.core.lib.bluetooth.device.WellarixScale;
import cn.jalvovio.core.lib.bluetooth.device.JustFitDevice;
import cn.jalvovio.core.lib.bluetooth.device.KangtaiBpDevice;
import cn.jalvovio.core.lib.bluetooth.device.KangtaiOximeterDevice;
import cn.jalvovio.core.lib.bluetooth.device.KidooThermometer;
import cn.jalvovio.core.lib.bluetooth.device.SmartBandDevice;
import cn.jalvovio.core.lib.bluetooth.device.LeYuMeterDevice;
import cn.jalvovio.core.lib.bluetooth.device.LeYuThermometerDevice;
import cn.jalvovio.core.lib.bluetooth.device.LinkThermometerDevice;
import cn.jalvovio.core.lib.bluetooth.device.LsBpmDevice;
import cn.jalvovio.core.lib.bluetooth.device.MegaBleConnector;
import cn.jalvovio.core.lib.bluetooth.device.MiScaleDevice;
import cn.jalvovio.core.lib.bluetooth.device.MioDevice;
import cn.jalvovio.core.lib.bluetooth.device.MoScaleDevice;
import cn.jalvovio.core.lib.bluetooth.device.Mhealth37BloodPressureDevice;
import cn.jalvovio.core.lib.bluetooth.device.MltWristBandDevice;
import cn.jalvovio.core.lib.bluetooth.device.MumuBleDevice;
import cn.jalvovio.core.lib.bluetooth.device.OximeterDevice;
import cn.jalvovio.core.lib.bluetooth.device.PedometerBleManager;
import cn.jalvovio.core.lib.bluetooth.device.PedometerDevice;
import cn.jalvovio.core.lib.bluetooth.device.QnScaleDriver;
import cn.jalvovio.core.lib.bluetooth.device.RhythmDevice;
import cn.jalvovio.core.lib.bluetooth.device.SharkeyBluetoothDevice;
import cn.jalvovio.core.lib.bluetooth.device.DortanoBloodSugarDevice;
import cn.jalvovio.core.lib.bluetooth.device.SleepBandDevice;
import cn.jalvovio.core.lib.bluetooth.device.SleepDotBluetoothDevice;
import cn.jalvovio.core.lib.bluetooth.device.PelrerexHeartBreathDevice;
import cn.jalvovio.core.lib.bluetooth.device.SportSleepDevice;
import cn.jalvovio.core.lib.bluetooth.device.SportWatchDevice;
import cn.jalvovio.core.lib.bluetooth.device.SppBloodPressureDevice;
import cn.jalvovio.core.lib.bluetooth.device.T95Bracelet;
import cn.jalvovio.core.lib.bluetooth.device.TangPlusDevice;
import cn.jalvovio.core.lib.bluetooth.device.TemperatureDevice;
import cn.jalvovio.core.lib.bluetooth.device.TemperatureDevice2;
import cn.jalvovio.core.lib.bluetooth.device.ThermometerBleDevice;
import cn.jalvovio.core.lib.bluetooth.device.ThermometerDevice;
import cn.jalvovio.core.lib.bluetooth.device.ThermometerDevice2;
import cn.jalvovio.core.lib.bluetooth.device.ThermometerDevice3;
import cn.jalvovio.core.lib.bluetooth.device.VScaleDevice;
import cn.jalvovio.core.lib.bluetooth.device.EvmeroWatchDevice;
import cn.jalvovio.core.lib.bluetooth.device.WristBloodPressureDevice;
import cn.jalvovio.core.lib.bluetooth.device.WristbandDevice;
import cn.jalvovio.core.lib.bluetooth.device.WristbandDevice2;
import cn.jalvovio.core.lib.bluetooth.device.YunThermometerDevice;
import cn.jalvovio.core.lib.bluetooth.device.YuwellBloodPressureDriver;
import cn.jalvovio.core.lib.bluetooth.exception.BleException;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.lanya.open.BleGlucoseDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * Acts as the DataCallback for its own driver, so every data, state and message callback ends in
 * postMessage, and observers added through Observable.addObserver see all traffic from the current
 * driver.
 */
public class BleDeviceManager extends Observable implements DataCallback {

    public static boolean enableLog = false;


    /**
     * Log tag; getClass().getName() gives the fully qualified class name.
     */
    public final String tag = getClass().getName();

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static BleDeviceManager instance;

    /**
     * Static, so one DeviceConfig serves every driver. createDevice passes it to each constructor,
     * so init or initBleManager must assign it before any driver is built, and initDevice relies
     * on an earlier call having done so.
     */
    private static DeviceConfig adapterHelper;

    /**
     * Context from the most recent init or initBleManager call. It is used for the BLE feature
     * check, for receiver registration through its application context and for every driver
     * constructor, so it must be set before scanBluetooth or initDevice runs.
     */
    private Context context;

    /**
     * 当前连接上蓝牙设备的信息
     */
    private BaseBluetoothDevice device;
    /**
     * Id last passed to initBleManager or initDevice that requested a driver. It is set even when
     * createDevice returned null and disConnected does not clear it, so checkDeviceConnect keeps
     * matching the old id afterwards.
     */
    private int deviceId;

    // 自定义存储用户基本信息
    private UserData userInfo = new UserData();

    /**
     * 当前连接状态
     */
    private static int connectState = -2;


    /**
     * Local Bluetooth phase: 0 before any init, 1 adapter on, 2 adapter off, 3 a connect waiting
     * for the adapter, 4 a scan waiting for the adapter. Only STATE_ON moves 3 or 4 back to 1 and
     * replays the waiting call. While bleState is 3 or 4, connectDevice and scanBluetooth match
     * neither of their branches and do nothing.
     */
    private int bleState = 0;

    /**
     * Keeps the receiver registered at most once when init paths run repeatedly, and keeps
     * unregisterReceiver from being called for a receiver that was never added.
     */
    private boolean receiverRegistered = false;

    /**
     * Listens for adapter power changes and ACL link events. It is registered on the application
     * context, so it keeps running after the calling Activity is gone, until exit removes it.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // Any exception in the handler, including one from a broadcast with no action, is
            // printed and swallowed so the receiver always returns normally.
            try {
                String state = data.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(state)) {
                    // Integer.MIN_VALUE is the fallback when the extra is missing. It matches no
                    // case, so such a broadcast changes nothing.
                    switch (data.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                        case BluetoothAdapter.STATE_ON:
                            // bluetoothStateCallback sets connectState to msgBluetoothState (7),
                            // and the next line overwrites it with 0, so after STATE_ON
                            // checkDeviceConnect reports idle.
                            bluetoothStateCallback(true);
                            connectState = 0;
                            Logger.debug(tag, "STATE_ON 手机蓝牙开启");
                            // Either clears the off marker or replays a deferred action. bleState
                            // 3 resumes connectDevice, and bleState 4 resumes scanBluetooth with
                            // the timeout saved by the deferred call.
                            if (bleState == 2) {
                                bleState = 1;
                            } else if (bleState == 3) {
                                bleState = 1;
                                try {
                                    // The deferred connect runs with a null activity and view
                                    // because the originals were not kept. It uses whatever driver
                                    // is current at this moment, and connectDevice returns at once
                                    // if there is none.
                                    connectDevice(null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (bleState == 4) {
                                bleState = 1;
                                try {
                                    scanBluetooth(scanTimeout);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // connectState ends at 7, not -1: it is set to -1 here and then
                            // overwritten by bluetoothStateCallback(false) below. bleState 2 makes
                            // later connect and scan requests wait for STATE_ON.
                            connectState = -1;
                            bleState = 2;
                            Logger.debug(tag, "STATE_OFF 手机蓝牙关闭");
                            // Releases and forgets the driver, so initBleManager or initDevice
                            // must build a new one before the next connect.
                            disConnected();
                            bluetoothStateCallback(false);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Logger.debug(tag, "STATE_TURNING_OFF 手机蓝牙正在关闭");
                            // Drops the driver as soon as shutdown starts. The disConnected call
                            // in STATE_OFF then finds no driver and does nothing.
                            disConnected();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Logger.debug(tag, "STATE_TURNING_ON 手机蓝牙正在开启");
                            break;
                    }

                } else if (state.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) && !isOtherDevice(data)) {
                    // 连接断开
                    connectState = 0;
                    // connectStateCallback overwrites the 0 just set with msgConnectState (5).
                    // disConnected runs after it, so observers hear of the disconnect before the
                    // driver is closed.
                    connectStateCallback(false);
                    disConnected();
                } else if (state.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    // 连接已建立
                    connectStateCallback(true);
                } else if (state.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED) && !isOtherDevice(data)) {
                    // 连接断开
                    connectStateCallback(false);
                    // Unlike the ACL_DISCONNECTED branch, connectState is not first set to 0, but
                    // the callback leaves it at 5 in both branches.
                    disConnected();
                }

            } catch (Throwable t1) {
                t1.printStackTrace();
            }
        }
    };

    /**
     * Private, so instances come only from getInstance.
     */
    private BleDeviceManager() {
    }

    /**
     * True when the broadcast names a device whose address differs from the managed device's mac.
     */
    private boolean isOtherDevice(Intent data) {
        // Returns false when the broadcast carries no device, when no driver exists or when the
        // driver has no mac, so such events count as concerning the managed device. The same
        // address written in lower case and in upper case compares equal and also gives false.
        BluetoothDevice changed = data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String mac = device == null ? null : device.getDeviceMac();
        return changed != null && mac != null && !mac.equalsIgnoreCase(changed.getAddress());
    }

    /**
     * Older setup path. It stores the Activity itself as context, registers the receiver and
     * records adapter state, but it creates no driver, so initDevice must follow. It returns false
     * only when the phone lacks BLE, and in that case the receiver stays unregistered and
     * DeviceConfig stays unset.
     */
    @Deprecated
    public boolean init(Activity activity) {
        context = activity;
        if (!isBleSupported(activity)) {
            return false;
        }

        adapterHelper = DeviceConfig.getInstance(activity.getApplicationContext());
        registerStateReceiver();

        if (adapterHelper.isEnabled()) {
            bleState = 1;
            connectState = 0;
        } else {
            bleState = 2; // 未开启蓝牙
            connectState = -1;
            // If Bluetooth is off the user is asked to turn it on. The outcome arrives later as a
            // STATE_ON broadcast handled by stateReceiver.
            adapterHelper.enableBluetoothIfDisabled(activity, 1); // 请求打开蓝牙，需要提示用户
        }
        Logger.error(tag, " init ");
        return true;

    }

    /**
     * 判断设备是否支持蓝牙低功耗功能。支持BLE会返回true
     */
    private boolean isBleSupported(Context context) {
        // Checks only the system feature flag, so an adapter that is present but switched off
        // still counts as supported.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when BLE is unsupported, -1 for an unknown id or a name with no driver, and
     * otherwise the id's scan type. Only scan types 1 and 2 register the receiver, check the
     * adapter and build a driver. Any other type releases the current driver and returns its type,
     * leaving deviceId unchanged.
     */
    public int initBleManager(Context activity, int deviceId) {
        this.context = activity;
        // 判断是否支持BLE
        if (!isBleSupported(activity)) {
            return 0;
        }
        DeviceInfo2 deviceInfo2 = DeviceFactory.getDevice(deviceId);
        if (deviceInfo2 == null) {
            return -1;
        }

        if (deviceInfo2.getScanType() == 1 || deviceInfo2.getScanType() == 2) {
            // Registered before adapterHelper is read; it needs only the context set at the top of
            // the method.
            registerStateReceiver();

            adapterHelper = DeviceConfig.getInstance(activity.getApplicationContext());

            if (adapterHelper.isEnabled()) {
                bleState = 1;
                connectState = 0;
            } else {
                bleState = 2; // 未开启蓝牙
                connectState = -1;
                adapterHelper.enableBluetoothIfDisabled(activity, 1); // 请求打开蓝牙，需要提示用户
            }

            // Keeps the existing driver and its connection when the same id is requested again.
            // For example, calling initBleManager(ctx, 5) twice in a row builds one driver, while
            // switching to id 6 closes the first driver before building the second.
            if (device == null || this.deviceId != deviceId) {
                disConnected();
                // createDevice also writes the device field itself. Because the field is null at
                // this point, an unmatched name leaves it null and the check below returns -1.
                device = createDevice(deviceInfo2.getName());
                this.deviceId = deviceId;
            }
            if (device == null) {
                return -1;
            }
            // 添加用户全局属性
            device.setUserData(userInfo);
        } else {
            disConnected();
        }
        return deviceInfo2.getScanType();
    }

    /**
     * Same driver selection as initBleManager without the BLE setup. context and adapterHelper
     * must already come from init, or the feature check and the driver constructors see null. For
     * scan types other than 1 and 2 it returns the type and, unlike initBleManager, keeps the
     * current driver.
     */
    @Deprecated
    public int initDevice(int deviceId) {
        if (!isBleSupported(context)) {
            return 0;
        }
        DeviceInfo2 deviceInfo2 = DeviceFactory.getDevice(deviceId);
        if (deviceInfo2 == null) {
            return -1;
        }
        if (deviceInfo2.getScanType() != 1 && deviceInfo2.getScanType() != 2) {
            return deviceInfo2.getScanType();
        }
        Logger.error(tag, " initDevice " + deviceInfo2.getName() + " " + deviceId);
        if (this.deviceId != deviceId || device == null) {
            disConnected();
            device = createDevice(deviceInfo2.getName());
            this.deviceId = deviceId;
        }
        if (device == null) {
            return -1;
        }
        device.setUserData(userInfo);
        return deviceInfo2.getScanType();
    }

    /**
     * The first call creates the instance and later calls return the same object, so all state in
     * this class is shared by every caller.
     */
    public static BleDeviceManager getInstance() {
        if (instance == null) {
            instance = new BleDeviceManager();
        }
        return instance;
    }

    /**
     * 断开连接并取消蓝牙状态的监听
     */
    public void exit() {
        // Releases the driver first and then removes the receiver. A later initBleManager
        // registers the receiver again.
        disConnected();
        unregisterStateReceiver();
    }

    /**
     * Updates the one UserData object in place. initBleManager hands this same object to every
     * driver it creates, so values set here before a driver exists still reach it, and the current
     * driver is given it again.
     */
    public void setUserData(int sex, int height, String birthday, int age, int weight) {
        this.userInfo.setSex(sex);
        this.userInfo.setHeight(height);
        this.userInfo.setBirthday(birthday);
        this.userInfo.setAge(age);
        this.userInfo.setWeight(weight);
        if (device != null) {
            device.setUserData(userInfo);
        }
    }

    /**
     * Forwards to the current driver. With no driver the call is silently dropped, as in the other
     * delegating methods that check for null.
     */
    public void setTime(int seconds) {
        if (device != null) {
            device.setTime(seconds);
        }
    }

    public void startMeasure() {
        if (device != null) {
            device.startMeasure();
        }
    }

    public void stopMeasure() {
        if (device != null) {
            device.stopMeasure();
        }
    }

    /**
     * 蓝牙打开后补做扫描时使用的扫描时长
     */
    private long scanTimeout = 10000;

    /**
     * 开启延时扫描
     */
    public boolean scanBluetooth(long timeout) {
        // Setting the flag first turns scan result forwarding back on after stopScanBluetooth or a
        // connect cleared it. This happens even when BLE is unsupported and false is returned.
        scanResultFlag = 1;
        if (!isBleSupported(context)) {
            return false;
        }

        // Saved so stateReceiver can replay a deferred scan with the same duration.
        scanTimeout = timeout;

        Logger.error(tag, "connectDevice 2");

        // With Bluetooth off the scan is deferred by moving bleState to 4, and with it on and a
        // driver present the driver scans now. In any other state nothing starts, yet true is
        // still returned, so true means only that BLE is supported.
        if (bleState == 2) { // 未开启蓝牙
            bleState = 4;
        } else if (bleState == 1 && device != null) {
            device.scanBluetooth(new ScanCallback2() {

                @Override
                public void onScanResultId(HashMap map) {
                    // Id results are posted every time, without the flag check used for plain
                    // results.
                    HashMap<String, Object> hashmap = new HashMap<String, Object>();
                    hashmap.put("result", map);
                    postMessage(msgScanResultId, hashmap);
                }

                @Override
                public void onScanResult(HashMap map) {
                    // Plain results are posted as long as the flag stays 1, so one scan can post
                    // many. stopScanBluetooth clears the flag so late results are dropped.
                    if (scanResultFlag == 1) {
                        Logger.error(tag, "onScanResult " + map.toString());
                        HashMap<String, Object> hashmap = new HashMap<String, Object>();
                        hashmap.put("result", map);
                        postMessage(msgScanResult, hashmap);
                    }
                }

            }, timeout);
        }
        return true;
    }

    public boolean scanBluetooth() {
        // Uses 10000, the same default that scanTimeout starts with.
        return scanBluetooth(10000);
    }

    /**
     * 比较简单连接
     */
    public void connectDevice(String deviceMac, Activity activity, View contextView) {
        // Dereferences the driver without a null check, so initBleManager or initDevice must have
        // built one. The mac is stored on the driver before the connect starts.
        device.setDeviceMac(deviceMac);
        connectDevice(activity, contextView);
    }

    /**
     * 连接到设备，蓝牙未开启时等蓝牙打开后再连接
     */
    public void connectDevice(final Activity activity, final View contextView) {
        Logger.error(tag, "尝试重连(deviceInfo)：" + device);
        if (device == null) {
            return;
        }
        Logger.error(tag, "蓝牙状态：" + (bleState == 2 ? "未开启" : " 开启中，进行重连"));
        // With Bluetooth off the request only sets bleState to 3. With it on, connectState becomes
        // 10 while the driver connects, then 1 on success, 2 after service discovery, or 3 on
        // failure.
        if (bleState == 2) { // 未开启蓝牙
            bleState = 3;
        } else if (bleState == 1) {
            connectState = 10;

            // Two callbacks are passed: the connect callback reports link progress, and the scan
            // callback forwards at most one scan result found during the connect attempt.
            device.connectDevice(new ConnectCallback() {
                @Override
                public void onConnectFailure(BleException exception) {
                    Logger.error(tag, "onConnectFailure " + exception);
                    // The exception reaches observers under the key BleException, with what set to
                    // msgConnectFailure (3).
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("BleException", exception);
                    postMessage(msgConnectFailure, map);
                    connectState = 3;
                }

                @Override
                public void onConnectSuccess(BluetoothGatt bluetoothGatt, int statusCode) {
                    Logger.error(tag, "onConnectSuccess " + statusCode);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("status", statusCode);
                    postMessage(msgConnectSuccess, map);
                    connectState = 1;
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int statusCode) {
                    Logger.error(tag, "onServicesDiscovered " + statusCode);
                    // The driver receives this manager as its DataCallback before observers are
                    // told of discovery. With no driver the message is still posted.
                    if (device != null) {
                        device.onServicesDiscovered(BleDeviceManager.this);
                    }
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("status", statusCode);
                    postMessage(msgServicesDiscovered, map);
                    connectState = 2;
                }
            }, new ScanCallback2() {

                @Override
                public void onScanResultId(HashMap map) {
                    // The flag makes forwarding one-shot: the first result of either kind clears
                    // it, which also suppresses the other kind. Nothing here sets it back to 1, so
                    // if it was already 0, no result is posted until scanBluetooth runs again.
                    if (scanResultFlag == 1) {
                        scanResultFlag = 0;
                        Logger.error(tag, "onScanResult " + map.toString());
                        HashMap<String, Object> hashmap = new HashMap<String, Object>();
                        hashmap.put("result", map);
                        postMessage(msgScanResultId, hashmap);
                    }
                }

                @Override
                public void onScanResult(HashMap map) {
                    if (scanResultFlag == 1) {
                        scanResultFlag = 0;
                        Logger.error(tag, "onScanResult " + map.toString());
                        HashMap<String, Object> hashmap = new HashMap<String, Object>();
                        hashmap.put("result", map);
                        postMessage(msgScanResult, hashmap);
                    }
                }
            }, activity, contextView);
        }
    }

    public BluetoothDevice getBluetoothDevice() {
        if (device == null) {
            return null;
        }
        return device.getBluetoothDevice();
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        if (device == null) {
            return;
        }
        device.setBluetoothDevice(bluetoothDevice);
    }

    /**
     * isDeviceConnected and isBleConnected both ask the driver's isConnected, so they always give
     * the same answer.
     */
    public boolean isDeviceConnected() {
        if (device == null) {
            return false;
        }
        return device.isConnected();
    }

    public boolean isBleConnected() {
        if (device == null) {
            return false;
        }
        return device.isConnected();
    }

    /**
     * Returns null, not an empty list, when no driver exists.
     */
    public ArrayList<String> getDeviceName() {
        if (device == null) {
            return null;
        }
        return device.getDeviceName();
    }

    public void setDeviceName(String deviceName) {
        if (device == null) {
            return;
        }
        this.device.setDeviceName(deviceName);
    }

    public String getDeviceMac() {
        if (device == null) {
            return null;
        }
        return device.getDeviceMac();
    }

    public void setDeviceMac(String deviceMac) {
        if (device == null) {
            return;
        }
        this.device.setDeviceMac(deviceMac);
    }

    /**
     * Sets both the name and the mac on the driver; the call is ignored when there is no driver.
     */
    public void setDevice(String deviceName, String deviceMac) {
        if (device == null) {
            return;
        }
        this.device.setDeviceName(deviceName);
        this.device.setDeviceMac(deviceMac);
    }

    /**
     * Releases the driver and forgets it. connectState and deviceId are left as they are, so
     * checkDeviceConnect still reports the last state for the old id. Every delegating method with
     * a null check does nothing until a driver is built again, and calling this method again with
     * no driver does nothing.
     */
    public void disConnected() {
        if (device != null) {
            device.delectConnectLinstance();
            device.closeBluetoothGatt();
            device = null;
        }
    }

    public void stopScanBluetooth() {
        // Because the flag is cleared before the stop, results that arrive during or after the
        // stop are not posted.
        scanResultFlag = 0;
        if (device != null) {
            device.stopScanBluetooth();
        }
    }

    /**
     * The GATT passthroughs pass this manager as the callback, so what the driver reads or
     * receives comes back through onParseCallback or deviceMsgCallBack and on to observers.
     */
    public void enableNotificationOfCharacteristic(String serviceUuid, String configUuid) {
        if (device == null) {
            return;
        }
        device.enableNotificationOfCharacteristic(this, serviceUuid, configUuid);
    }

    public void writeDataToCharacteristic(String serviceUuid, String configUuid, byte[] data) {
        if (device == null) {
            return;
        }
        device.writeDataToCharacteristic(this, serviceUuid, configUuid, data);
    }

    public void readDataFromCharacteristic(String serviceUuid, String configUuid) {
        if (device == null) {
            return;
        }
        device.readDataFromCharacteristic(this, serviceUuid, configUuid);
    }

    public void readDataFromDescriptor(String serviceUuid, String characteristicUuid, String descriptorUuid) {
        if (device == null) {
            return;
        }
        device.readDataFromDescriptor(this, serviceUuid, characteristicUuid, descriptorUuid);
    }

    public void writeDataToDescriptor(String serviceUuid, String configUuid, String writeConfigUuid, byte[] data) {
        if (device == null) {
            return;
        }
        device.writeDataToDescriptor(this, serviceUuid, configUuid, writeConfigUuid, data);
    }

    public void enableNotificationOfDescriptor(String serviceUuid, String characteristicUuid, String descriptorUuid) {
        if (device == null) {
            return;
        }
        device.enableNotificationOfDescriptor(this, serviceUuid, characteristicUuid, descriptorUuid);
    }

    public void enableNotificationOfDescriptor() {
        if (device == null) {
            return;
        }
        device.enableNotificationOfDescriptor(this);
    }

    public void enableNotificationOfCharacteristic() {
        if (device == null) {
            return;
        }
        device.enableNotificationOfCharacteristic(this);
    }

    /**
     * 向characteristic写入数据
     */
    public void writeDataToCharacteristic(byte[] data) {
        if (device == null) {
            return;
        }
        device.writeDataToCharacteristic(this, data);
    }

    public void readDataFromCharacteristic() {
        if (device == null) {
            return;
        }
        device.readDataFromCharacteristic(this);
    }

    public void readDataFromDescriptor() {
        if (device == null) {
            return;
        }
        device.readDataFromCharacteristic(this);
    }

    /**
     * Hands the given code to the driver's parse hook, with this manager as the callback.
     */
    public void onParseCallback(int hashCode) {
        if (device == null) {
            return;
        }
        device.onParseCallback(this, hashCode);
    }

    @Override
    public void onParseCallback(final int UUID_TYPE, final String dataValue, final boolean isValid) {
        Logger.error(tag, "onParseCallback " + UUID_TYPE + "  " + dataValue + "  " + isValid);
        // A null or empty dataValue is dropped after logging: no message is posted and
        // connectState is unchanged.
        if (TextUtils.isEmpty(dataValue)) {
            return;
        }
        // For example, a reading posts a map with UUID_TYPE, dataValue, isValid and what = 6, and
        // connectState then holds 6, which checkDeviceConnect returns.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("UUID_TYPE", UUID_TYPE);
        map.put("dataValue", dataValue);
        map.put("isValid", isValid);
        postMessage(msgParseData, map);
        connectState = msgParseData;
    }

    /**
     * Maps a DeviceFactory name to a new driver built with the stored context and adapterHelper,
     * writes it into the device field and returns it. Matching is exact and case-sensitive except
     * for KANGK_BLUETOOTH, and deviceName must not be null. An unmatched name or AIGO_BLOODGLUCOSE
     * leaves the field untouched, and since both callers reach here with it null, they get null
     * and return -1.
     */
    private BaseBluetoothDevice createDevice(String deviceName) {
        Logger.error(tag, " getDeviceInfo " + deviceName);
        // Several names map to one driver class, e.g. the three FEIBITE names to WristbandDevice2
        // and both BOZLUN names to EvmeroWatchDevice.
        if (deviceName.equals("XIAOMI_WEIGHT")) {
            device = new MiScaleDevice(context, adapterHelper);
        } else if (deviceName.equals("AIGO")) {
            device = new AigoBandDevice(context, adapterHelper);
        } else if (deviceName.equals("WOLAI_WEIGHT") || deviceName.equals("FG223LB")) {
            device = new BodyScale(context, adapterHelper);
        } else if (deviceName.equals("MYBODY")) {
            device = new BodyMiniScale(context, adapterHelper);
        } else if (deviceName.equals("MIO_LINK") || deviceName.equals("MIO_FUSE") || deviceName.equals("MIO_ALPHA2")) {
            device = new MioDevice(context, adapterHelper);
        } else if (deviceName.equals("UBUNTA")) {
            device = new HcoorScaleBluetooth(context, adapterHelper);
        } else if (deviceName.equals("BAOLAITE_TIWENJI")) {
            device = new ThermometerDevice3(context, adapterHelper);
        } else if (deviceName.equals("BAOLAITE_BLOOD")) {
            device = new WristBloodPressureDevice(context, adapterHelper);
        } else if (deviceName.equals("YUWELL_BLOODGLUCOSE")) {
            device = new GlucoseDevice2(context, adapterHelper);
        } else if (deviceName.equals("YUWELL_BP")) {
            device = new YuwellBloodPressureDriver(context, adapterHelper);

        } else if (deviceName.equals("MUMU_BP")) {
            device = new MumuBleDevice(context, adapterHelper);
        } else if (deviceName.equals("BIOLAND_BGM")) {
            device = new GlucoseMeterDevice(context, adapterHelper);
        } else if (deviceName.equals("BIOLAND_BPM")) {
            device = new BloodPressureDevice2(context, adapterHelper);
        } else if (deviceName.equals("SANNUO_BLOODGLUCOSE")) {
            device = new GlucoseDevice(context, adapterHelper);
        } else if (deviceName.equals("MO_SCALE")) {
            device = new MoScaleDevice(context, adapterHelper);
        } else if (deviceName.equals("GJTX_BLUETOOTH")) {
            device = new TemperatureDevice(context, adapterHelper);
        } else if (deviceName.equals("HANYOU_BLUETOOTH")) {
            device = new YunThermometerDevice(context, adapterHelper);
        } else if (deviceName.equals("AIGO_TEMP")) {
            device = new ThermometerDevice2(context, adapterHelper);
        } else if (deviceName.equals("HEKE_SPORT")) {
            device = new WristbandDevice(context, adapterHelper);
        } else if (deviceName.equals("LINK_TOP")) {
            device = new LinkThermometerDevice(context, adapterHelper);
        } else if (deviceName.equals("WOQI_SPORT")) {
            device = new SharkeyBluetoothDevice(context, adapterHelper);
        } else if (deviceName.equals("KIDOO_TEMPERATURE")) {
            device = new KidooThermometer(context, adapterHelper);
        } else if (deviceName.equals("AIGO_BLOODGLUCOSE")) {
            // 保持当前设备不变
        } else if (deviceName.equals("THREESEVEN_BLUETOOTH")) {
            device = new Mhealth37BloodPressureDevice(context, adapterHelper);
        } else if (deviceName.equals("XIMENG_BLOODPRESS")) {
            device = new SppBloodPressureDevice(context, adapterHelper);
        } else if (deviceName.equalsIgnoreCase("KANGK_BLUETOOTH")) {
            device = new BloodPressureMonitor(context, adapterHelper);
        } else if (deviceName.equals("CARENOVO_BLOODGLUCOSE")) {
            device = new GlucoseDevice4(context, adapterHelper);
        } else if (deviceName.equals("MAIBOBO_BLOODGLUCOSE")) {
            device = new BpDevice(context, adapterHelper);
        } else if (deviceName.equals("KANGTAI_BLOODPRESS")) {
            device = new KangtaiBpDevice(context, adapterHelper);
        } else if (deviceName.equals("TANGPLUS_CODE")) {
            device = new TangPlusDevice(context, adapterHelper);
        } else if (deviceName.equals("BAIJIE_BLOODGLUCOSE")) {
            device = new GlucoseDevice3(context, adapterHelper);
        } else if (deviceName.equals("BIOLIGHT_OXIMETER")) {
            device = new OximeterDevice(context, adapterHelper);
        } else if (deviceName.equals("LAKALA_BAND")) {
            device = new SmartBandDevice(context, adapterHelper);
        } else if (deviceName.equals("YIAN_BLUETOOTH_BLOODPRESS")) {
            device = new FsrkbBloodPressureDriver(context, adapterHelper);
        } else if (deviceName.equals("YIAN_BLUETOOTH_BLOODGLUCOSE")) {
            device = new GlucoseMeterDriver(context, adapterHelper);
        } else if (deviceName.equals("LEYU_CHILD_THERMOMETER")) {
            device = new LeYuMeterDevice(context, adapterHelper);
        } else if (deviceName.equals("KANGTAI_OXIMETER")) {
            device = new KangtaiOximeterDevice(context, adapterHelper);
        } else if (deviceName.equals("SHUQITONG_OXIMETER_BLUETOOTH")) {
            device = new BandDevice(context, adapterHelper);
        } else if (deviceName.equals("TONGFANG_SCALE_BLUETOOTH")) {
            device = new VScaleDevice(context, adapterHelper);
        } else if (deviceName.equals("YUNKANGBAO_SCALE_BLUETOOTH")) {
            device = new QnScaleDriver(context, adapterHelper);
        } else if (deviceName.equals("BOGUAN_THERMOMETER_BLUETOOTH")) {
            device = new BosmaDevice(context, adapterHelper);
        } else if (deviceName.equals("BOGUAN_SCALE_BLUETOOTH")) {
            device = new JustFitDevice(context, adapterHelper);
        } else if (deviceName.equals("AIAOLE_A666B_BLUETOOTH")) {
            device = new BiolandBloodPressureDevice(context, adapterHelper);
        } else if (deviceName.equals("LEYU2_THERMOMETER_BLUETOOTH")) {
            device = new LeYuThermometerDevice(context, adapterHelper);
        } else if (deviceName.equals("JINGHONG_FILO1")) {
            device = new PedometerBleManager(context, adapterHelper);
        } else if (deviceName.equals("JINGHONG_FILO2")) {
            device = new PedometerDevice(context, adapterHelper);
        } else if (deviceName.equals("FEIBITE_CK11S_BT")) {
            device = new WristbandDevice2(context, adapterHelper);
        } else if (deviceName.equals("FEIBITE_CK12_BT")) {
            device = new WristbandDevice2(context, adapterHelper);
        } else if (deviceName.equals("FEIBITE_CK13_BT")) {
            device = new WristbandDevice2(context, adapterHelper);
        } else if (deviceName.equals("MUMU_BLOODPRESS_BT")) {
            device = new LsBpmDevice(context, adapterHelper);
        } else if (deviceName.equals("YICHENG_BLOODGLUCOSE_BT")) {
            // Driver from the com.lanya.open package, used through BaseBluetoothDevice like the
            // others.
            device = new BleGlucoseDevice(context, adapterHelper);
        } else if (deviceName.equals("PELREREX_DOT")) {
            device = new SleepDotBluetoothDevice(context, adapterHelper);
        } else if (deviceName.equals("XUNZHI_M95")) {
            device = new T95Bracelet(context, adapterHelper);
        } else if (deviceName.equals("XUNZHI_M91")) {
            device = new SleepBandDevice(context, adapterHelper);
        } else if (deviceName.equals("PELREREX_REST_ON")) {
            device = new PelrerexHeartBreathDevice(context, adapterHelper);
        } else if (deviceName.equals("DONGHA_BAND_BT")) {
            device = new SportBandDevice(context, adapterHelper);
        } else if (deviceName.equals("OMRON_BP_BT")) {
            device = new BloodPressureDevice(context, adapterHelper);
        } else if (deviceName.equals("DORTANO_AIR_BG_BT")) {
            device = new DortanoBloodSugarDevice(context, adapterHelper);
        } else if (deviceName.equals("COMPER_TEMP_BT")) {
            device = new BbtxThermometer(context, adapterHelper);
        } else if (deviceName.equals("WELLARIX_TEMP_BT")) {
            device = new ThermometerDevice(context, adapterHelper);
        } else if (deviceName.equals("WELLARIX_SCALES_BT")) {
            device = new WellarixScale(context, adapterHelper);
        } else if (deviceName.equals("ZHAOGUAN_BO_BT")) {
            device = new MegaBleConnector(context, adapterHelper);
        } else if (deviceName.equals("BODY_CLOTH_BT")) {
            device = new NorvaRiaDevice(context, adapterHelper);
        } else if (deviceName.equals("BIOLIGHT_FETAL_HR_BT")) {
            device = new ThermometerBleDevice(context, adapterHelper);
        } else if (deviceName.equals("WELLARIX_PREG_TEMP_BT")) {
            device = new WellarixBluetoothDevice(context, adapterHelper);
        } else if (deviceName.equals("COMPER_FETAL_HR_BT")) {
            device = new FetalMonitorDevice(context, adapterHelper);
        } else if (deviceName.equals("DONGHUA_POM_BAND_BT")) {
            device = new SportBandDevice(context, adapterHelper);
        } else if (deviceName.equals("DONGHA_DH115LITE_BAND_BT")) {
            device = new SportBandDevice(context, adapterHelper);
        } else if (deviceName.equals("EZON_INFO")) {
            device = new SportWatchDevice(context, adapterHelper);
        } else if (deviceName.equals("BOZLUN_BT")) {
            device = new EvmeroWatchDevice(context, adapterHelper);
        } else if (deviceName.equals("SKMEI_BT")) {
            device = new WatchBluetoothDevice(context, adapterHelper);
        } else if (deviceName.equals("KAPAQI_THERMOMETER_BT")) {
            device = new TemperatureDevice2(context, adapterHelper);
        } else if (deviceName.equals("KAPAQI_ECG_BT")) {
            device = new EcgCardConnector(context, adapterHelper);
        } else if (deviceName.equals("RUIKANG_ECG_BT")) {
            device = new RhythmDevice(context, adapterHelper);
        } else if (deviceName.equals("BOZLUN_BT_B30")) {
            device = new EvmeroWatchDevice(context, adapterHelper);
        } else if (deviceName.equals("FILO2_BT")) {
            device = new SportSleepDevice(context, adapterHelper);
        } else if (deviceName.equals("FERACE_BT")) {
            device = new MltWristBandDevice(context, adapterHelper);
        }

        // Returns the field, so the caller's own assignment stores the same object again.
        return device;
    }

    public void initRuikangDevice(Activity activity, View contextView) {
        // Has no null check, so a driver must exist; the Activity and View go to the driver's own
        // initRuikangDevice.
        device.initRuikangDevice(activity, contextView);
    }

    @Override
    public void deviceMsgCallBack(int msgType, Object msg) {
        // Passes driver messages on unchanged under the keys code and msg, with what =
        // msgDeviceMessage (9). Unlike the other callbacks it leaves connectState alone.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("code", msgType);
        map.put("msg", msg);
        postMessage(msgDeviceMessage, map);
    }

    /**
     * 注册蓝牙状态监听广播
     */
    private void registerStateReceiver() {
        Logger.error(tag, "注册蓝牙广播接收器");
        // context must already be set. Registering on the application context ties the receiver to
        // the process rather than to the Activity.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            // The two disconnect actions are checked by isOtherDevice against the driver's mac,
            // while ACL_CONNECTED is handled for any device.
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.getApplicationContext().registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        }

    }

    /**
     * unregister
     */
    private void unregisterStateReceiver() {
        if (receiverRegistered) {
            // Uses the application context, matching registration. The flag prevents a second
            // unregister, which Android rejects with IllegalArgumentException.
            context.getApplicationContext().unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
    }

    // 以下为回调的返回值
    public final int msgConnectSuccess = 1;
    /**
     * These are the values of the what key in posted maps. connectState also takes 1, 2 and 3 from
     * the connect callbacks and 5, 6 and 7 from the callbacks that post them, so
     * checkDeviceConnect can return any of these.
     */
    public final int msgServicesDiscovered = 2;
    public final int msgConnectFailure = 3;
    /**
     * Used both for results forwarded by scanBluetooth and for the single result passed on during
     * connectDevice. The result key holds the driver's own HashMap.
     */
    public final int msgScanResult = 4;
    public final int msgConnectState = 5;
    public final int msgParseData = 6;
    public final int msgBluetoothState = 7;
    public final int msgScanResultId = 8;
    public final int msgDeviceMessage = 9;

    /**
     * codeError and codeIdle match the connectState values -1 (Bluetooth off) and 0 (idle).
     */
    public final int codeError = -1;
    public final int codeIdle = 0;
    /**
     * Numerically equal to the 10 that connectDevice writes into connectState while a connect is
     * in progress; this class never posts it as a what value.
     */
    public final int msgDisconnect = 10;

    @Override
    public void bluetoothStateCallback(boolean isOpen) {
        // Posts isOpen with what = 7 and leaves connectState at 7. stateReceiver overwrites that
        // with 0 after a STATE_ON call.
        Logger.error(tag, "bluetoothStateCallback " + isOpen);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("isOpen", isOpen);
        postMessage(msgBluetoothState, map);
        connectState = msgBluetoothState;
    }

    @Override
    public void connectStateCallback(boolean isConnected) {
        // Posts isConnected with what = 5 and sets connectState to 5 for both true and false, so
        // checkDeviceConnect cannot tell a link that came up from one that went down.
        Logger.error(tag, "connectStateCallback " + isConnected);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("isConnected", isConnected);
        postMessage(msgConnectState, map);
        connectState = msgConnectState;
    }

    /**
     * 1 lets scan results reach observers and 0 drops them. scanBluetooth sets it,
     * stopScanBluetooth clears it, and connectDevice's scan callback clears it after forwarding
     * one result.
     */
    private int scanResultFlag = 1;

    private void postMessage(int what, HashMap<String, Object> hashmap) {
        // Needed because Observable.notifyObservers does nothing unless the changed flag is set,
        // and it clears the flag again afterwards.
        setChanged();
        // The caller's map is copied and what is added last, overwriting any what key it had.
        // Observers run synchronously on whatever thread made the callback.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.putAll(hashmap);
        map.put("what", what);
        notifyObservers(map);
    }

    public int checkDeviceConnect(int deviceId) {
        // Returns the shared static connectState only when the id matches deviceId, and any other
        // id gives -2, the initial value. For example, after initBleManager(ctx, 5) and a connect
        // that reached service discovery, checkDeviceConnect(5) gives 2 until a later callback
        // changes it, and checkDeviceConnect(7) gives -2.
        if (this.deviceId == deviceId) {
            return connectState;
        } else {
            return -2;
        }
    }

}
