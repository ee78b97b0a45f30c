/*
 * Abstract base for Android BLE device drivers. It finds a peripheral in one of three ways: a
 * saved BluetoothDevice, a scan for a saved MAC, or a scan filtered by name. It connects through
 * the DeviceConfig client and then runs characteristic and descriptor reads, writes, notifications
 * and indications. Every GATT result becomes a space-separated hex string that onParseCallback
 * hands to the subclass parse with a style code: 0 and 1 are characteristic write and read, 2 and
 * 3 are descriptor write and read, 4 and 5 are notifications, and 6 is indication. Notification
 * and indication setup is posted one second later through a main-looper Handler. The shared state
 * is bleClient, bluetoothDevice and deviceMac, and each operation fetches bleClient first because
 * isConnected needs both it and a chosen device.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.model.UserData;
import cn.jalvovio.core.lib.bluetooth.callback.CharacteristicCallback;
import cn.jalvovio.core.lib.bluetooth.callback.DescriptorCallback;
import cn.jalvovio.core.lib.bluetooth.scan.MacScanCallback;
import cn.jalvovio.core.lib.bluetooth.scan.TimedLeScanCallback;
import cn.jalvovio.core.lib.bluetooth.exception.BleException;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.Logger;
import cn.jalvovio.core.lib.bluetooth.utils.BluetoothGattUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * API 18 is the level that introduced the BLE GATT classes used here; the annotation only tells
 * lint about that level and adds no runtime version check.
 */
@TargetApi(18)
public abstract class BaseBluetoothDevice {

    public static final String KEY_SERVICE_ID = "key_service_id";
    public static final String KEY_CHAR_ID = "key_char_id";
    public static final String KEY_DES_ID = "key_des_id";
    /**
     * Little-endian 0x0002, the value that turns on indications when written to a characteristic's
     * client configuration descriptor under the Bluetooth GATT specification.
     */
    public static final byte[] ENABLE_INDICATE_VALUE = new byte[] {0x2, 0x0};

    /**
     * Used by getBleClient to fetch the shared DeviceConfig when none was passed to the
     * constructor.
     */
    public Context context;
    protected String tag;
    protected DeviceConfig bleClient;
    /**
     * Name fragments matched by substring in checkName; setDeviceName appends to this list and
     * never removes from it.
     */
    protected ArrayList<String> deviceNames;
    /**
     * Target address for the MAC-scan branch of connectDevice; setBluetoothDevice overwrites it
     * with the chosen device's address.
     */
    public String deviceMac;
    protected int time; // 检测的次数

    protected DataCallback deviceCallback;
    /**
     * When true, onParseCallback drops every result; delectConnectLinstance sets it and
     * connectDevice clears it.
     */
    protected boolean callbackDisabled;

    protected UserData userData;  //用户登录数据
    protected UserData userInfo;
    protected UserData userProfile;
    /**
     * Matches from the current name-filtered scan, keyed "name:mac", each value a map with
     * "device", "name" and "mac" entries.
     */
    protected final HashMap<String, HashMap<String, Object>> scanResults;

    // 消息类型 4: 特征通知, 5: 描述符通知, 6: 特征指示
    protected final Handler handler = new Handler(Looper.getMainLooper()) {

        // Runs on the main thread once the delay set by the enable methods has passed. msg.obj
        // carries the caller's DataCallback, which becomes null if absent or of another type, and
        // the Bundle carries UUID strings under the KEY_* names. A what of 4, 5 or 6 selects
        // characteristic notification, descriptor notification or characteristic indication; any
        // other value is ignored.
        @Override
        public void handleMessage(Message msg) {
            DataCallback callback = null;
            if (msg.obj != null && msg.obj instanceof DataCallback) {
                callback = (DataCallback) msg.obj;
            }
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            if (msg.what == 4) {
                String serviceUUID = data.getString(KEY_SERVICE_ID);
                String charUUID = data.getString(KEY_CHAR_ID);
                doEnableCharacteristicNotification(callback, serviceUUID, charUUID);
            } else if (msg.what == 5) {
                String serviceUUID = data.getString(KEY_SERVICE_ID);
                String charUUID = data.getString(KEY_CHAR_ID);
                String descriptorUUID = data.getString(KEY_DES_ID);
                doEnableDescriptorNotification(callback, serviceUUID, charUUID, descriptorUUID);
            } else if (msg.what == 6) {
                String serviceUUID = data.getString(KEY_SERVICE_ID);
                String charUUID = data.getString(KEY_CHAR_ID);
                doEnableCharacteristicIndicate(callback, serviceUUID, charUUID);
            }
        }
    };

    protected BluetoothDevice bluetoothDevice;
    public String separator = "|";  //拼接解析特征值的数据分割符号
    /**
     * Filled in the connect path's onServicesDiscovered with the gatt that reported discovery.
     */
    public BluetoothGatt gatt;

    public BaseBluetoothDevice(Context context) {
        this(context, null);
    }

    /**
     * bleClient may stay null here; getBleClient fills it in lazily on first use.
     */
    public BaseBluetoothDevice(Context context, DeviceConfig bleClient) {
        this.tag = this.getClass().getSimpleName();
        this.deviceNames = new ArrayList<>();
        this.callbackDisabled = false;
        this.context = context;
        this.bleClient = bleClient;
        this.scanResults = new HashMap<>();
    }

    /**
     * Reports connectStateCallback(false) and stops when no device is connected; otherwise it asks
     * a new connector for notifications on the given service and characteristic.
     */
    private void doEnableCharacteristicNotification(final DataCallback callback, String serviceUUID,
            String charUUID) {
        bleClient = getBleClient();
        if (!isConnected()) {
            if (callback != null)
                callback.connectStateCallback(false);
            return;
        }
        bleClient.newBleConnector().withUUIDString(serviceUUID, charUUID,
                null).enableCharacteristicNotification(new CharacteristicCallback() {

            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                // The characteristic's current value is hex-formatted the same way as
                // bytesToHexString, so bytes 0x0A and 0xFF give "0A FF " with a trailing space; an
                // empty value leaves data null before parsing under style 4.
                String data = null;
                if (characteristic != null && characteristic.getValue() != null) {
                    final byte[] value = characteristic.getValue();
                    if (value != null && value.length > 0) {
                        final StringBuilder stringBuilder = new StringBuilder(value.length);
                        for (byte byteChar : value)
                            stringBuilder.append(String.format("%02X ", byteChar));

                        data = stringBuilder.toString();
                    }
                }
                Logger.d(tag, "enableNotificationOfCharacteristic Success, DATA: " + data);
                onParseCallback(callback, 4, data, true);
            }

            @Override
            public void onFailure(BleException exception) {
                Logger.d(tag, "enableNotificationOfCharacteristic failure");
                // With isSuccess false, parse is skipped and result stays null, so the caller's
                // callback hears nothing of this failure.
                onParseCallback(callback, 4);
            }
        });
    }

    /**
     * Same flow as the characteristic version, but the descriptor UUID goes to the connector as
     * well, and results are reported as style 5.
     */
    private void doEnableDescriptorNotification(final DataCallback callback, String serviceUUID,
            String charUUID, String descriptorUUID) {
        bleClient = getBleClient();
        if (!isConnected()) {
            if (callback != null)
                callback.connectStateCallback(false);
            return;
        }
        bleClient.newBleConnector().withUUIDString(serviceUUID, charUUID, descriptorUUID)
                .enableDescriptorNotification(new DescriptorCallback() {

                    @Override
                    public void onSuccess(BluetoothGattDescriptor descriptor) {
                        String data = null;
                        if (descriptor != null && descriptor.getValue() != null) {
                            data = bytesToHexString(descriptor.getValue());
                        }
                        Logger.d(tag, "enableNotificationOfDescriptor Success, DATA: " + data);
                        onParseCallback(callback, 5, data,
                                true);
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        Logger.d(tag, "enableNotificationOfDescriptor failure : " + exception);
                        onParseCallback(callback, 5);
                    }
                });
    }

    /**
     * Like the other two enable paths, this one looks up bleClient with getBleClient() and checks
     * isConnected() before sending the request. The boolean result is ignored by the handler.
     */
    private boolean doEnableCharacteristicIndicate(final DataCallback callback, String serviceUUID,
            String charUUID) {
        bleClient = getBleClient();
        if (!isConnected()) {
            if (callback != null)
                callback.connectStateCallback(false);
            return false;
        }
        // The request result is returned as is; charUUID is passed a second time after the
        // callback, and success values are parsed under style 6.
        return bleClient.newBleConnector().withUUIDString(serviceUUID, charUUID, null)
                .enableCharacteristicIndicate(new CharacteristicCallback() {

                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        String data = null;
                        if (characteristic != null && characteristic.getValue() != null) {
                            final byte[] value = characteristic.getValue();
                            if (value != null && value.length > 0) {
                                final StringBuilder stringBuilder = new StringBuilder(value.length);
                                for (byte byteChar : value)
                                    stringBuilder.append(String.format("%02X ", byteChar));

                                data = stringBuilder.toString();
                            }
                        }
                        Logger.d(tag, "enableIndicateOfCharacteristic Success, DATA: " + data);
                        onParseCallback(callback, 6, data,
                                true);
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        Logger.d(tag, "enableNotificationOfCharacteristic failure");
                        onParseCallback(callback, 6);
                    }
                }, charUUID);
    }


    // 获取BLE client
    protected DeviceConfig getBleClient() {
        // Falls back to the DeviceConfig instance for this context. Every GATT operation calls
        // this before isConnected, which reports false while bleClient is null.
        if (bleClient == null)
            bleClient = DeviceConfig.getInstance(context);
        return bleClient;
    }

    /**
     * Returns null for null or empty input, else two uppercase hex digits and a space per byte;
     * negative bytes print unsigned, so {0x01, -1} gives "01 FF ".
     */
    protected String bytesToHexString(byte[] src) {
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder(src.length);
        for (byte byteChar : src) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }
        return stringBuilder.toString();
    }

    protected String formatBytes(byte[] src) {
        return bytesToHexString(src);
    }

    // 检测name
    public boolean checkName(String device_name) {
        // Returns true as soon as any registered fragment occurs inside device_name, so the
        // fragment "Scale" matches "MyScale-2". A null or empty name, or an empty fragment list,
        // gives false.
        if (TextUtils.isEmpty(device_name))
            return false;
        for (int i = 0; i < deviceNames.size(); i++) {
            if (device_name.contains(deviceNames.get(i))) { // 包含
                Logger.e(tag, "checkName " + device_name + " " + deviceNames.get(i));
                return true;
            }
        }
        return false;
    }

    // 断开蓝牙连接
    public void closeBluetoothGatt() {
        // Reads the field instead of calling getBleClient, so nothing is closed or created if no
        // client was ever set.
        if (bleClient != null) {
            bleClient.closeBluetoothGatt();
        }
    }

    // 连接蓝牙
    public void connectDevice(final ConnectCallback connectCallback,
            final ScanCallback2 scanCallback, final Activity activity, final View view) {
        // Re-enables result delivery in case delectConnectLinstance turned it off earlier.
        this.callbackDisabled = false;
        bleClient = getBleClient();
        Logger.e(tag, "connectDevice 1 ");

        // When already connected, replays success (status 2) and service discovery (status 3) with
        // a null gatt, so the caller continues as after a fresh connect.
        if (isConnected()) {
            connectCallback.onConnectSuccess(null, 2);
            connectCallback.onServicesDiscovered(null, 3);
            Logger.e(tag, "蓝牙已连接 ，回调发现服务");
            return;
        }
        Logger.e(tag, "蓝牙未连接 ");
        // A known device is connected directly; otherwise a saved MAC starts a MAC scan, and
        // failing that a name-filtered scan runs.
        if (bluetoothDevice != null) {
            Logger.e(tag, "蓝牙未连接 mBluetoothDevice 不为空");
            bleClient.connect(bluetoothDevice, false, new ConnectCallback() {

                @Override
                public void onConnectSuccess(BluetoothGatt gatt, int status) {
                    // Starts discovery only when the client has not discovered services yet; the
                    // outcome arrives in onServicesDiscovered below.
                    if (!bleClient.isServiceDiscoered()) {
                        gatt.discoverServices();
                    }
                    if (bleClient.isConnected()) {
                        if (bluetoothDevice != null) {
                            Logger.d(tag, bluetoothDevice.getName() + " ：连接成功...");
                        }
                        if (connectCallback != null) {
                            connectCallback.onConnectSuccess(gatt, status);
                        }
                    } else {
                        if (bluetoothDevice != null) {
                            Logger.d(tag, bluetoothDevice.getName() + " ：连接失败...");
                        }
                        closeBluetoothGatt();
                        // This call resolves to the anonymous callback's own onConnectFailure,
                        // which closes GATT again and wraps the null in a ConnectException before
                        // telling the caller.
                        onConnectFailure(null);
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    BaseBluetoothDevice.this.gatt = gatt;
                    BluetoothGattUtils.printServices(gatt);
                    // Without discovered services the caller still gets onServicesDiscovered, but
                    // with a null gatt, which is how a missing service list is signalled.
                    if (bleClient.isServiceDiscoered()) {
                        if (bluetoothDevice != null) {
                            Logger.d(tag, bluetoothDevice.getName() + " ：服务发现...");
                        }
                        if (connectCallback != null) {
                            connectCallback.onServicesDiscovered(gatt, status);
                        }
                    } else {
                        if (bluetoothDevice != null) {
                            Logger.d(tag, bluetoothDevice.getName() + " ：服务丢失...");
                        }
                        if (connectCallback != null) {
                            connectCallback.onServicesDiscovered(null, status);
                        }
                    }
                }

                @Override
                public void onConnectFailure(BleException exception) {
                    Logger.d(tag, " ：设备连接失败...");
                    closeBluetoothGatt();
                    if (exception == null) {
                        exception = new ConnectException(null, 0);
                    }
                    if (connectCallback != null) {
                        connectCallback.onConnectFailure(exception);
                    }
                }
            });
        } else if (!TextUtils.isEmpty(deviceMac)) {
            // Scans for at most 10 000 ms for the saved MAC address.
            bleClient.startLeScan(new MacScanCallback(deviceMac, 10 * 1000) {

                @Override
                public void onScanTimeout() {
                    Logger.d(tag, deviceMac + " ：扫描时间结束，停止扫描...");

                    if (connectCallback == null)
                        return;
                    // A timeout with a connection already up reports success with status 2;
                    // otherwise the caller gets failure with a null exception, not the wrapped one
                    // used on the direct-connect path.
                    if (isConnected())
                        connectCallback.onConnectSuccess(null, 2);
                    else
                        connectCallback.onConnectFailure(null);
                }

                @Override
                public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Logger.d(tag, "发现设备[" + deviceMac + "]开始连接。。。");
                    // Stops the scan before connecting, then records the found device so the
                    // recursive connectDevice call takes the direct-connect branch; any exception
                    // from that call is swallowed.
                    bleClient.stopScan(null);
                    setBluetoothDevice(device);
                    try {
                        connectDevice(connectCallback,scanCallback, activity, view);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
        } else {
            // With no MAC and no name fragments there is nothing to search for, so the caller
            // fails at once with a null exception.
            if (deviceNames != null && deviceNames.size() == 0) {
                Logger.e("deviceName" + deviceNames.toString());
                Logger.e("deviceMac" + deviceMac);
                connectCallback.onConnectFailure(null);
                return;
            }
            // On this path results reach scanCallback after 10 s and connectCallback is not
            // called, so connecting needs another call once setBluetoothDevice or setDeviceMac has
            // picked a device.
            scanBluetooth(scanCallback, 10 * 1000);
        }
    }


    /**
     * Does nothing by default; subclasses can override it.
     */
    public void initRuikangDevice(Activity mainActivity, View content){};

    // 删除蓝牙连接对象
    public void delectConnectLinstance() {
        // Blocks all parsed results and swaps deviceCallback for one whose methods do nothing, so
        // GATT results arriving after teardown go nowhere.
        this.callbackDisabled = true;
        deviceCallback = new DataCallback() {
            @Override
            public void connectStateCallback(boolean isConnected) {

            }

            @Override
            public void onParseCallback(int style, String data, boolean isSuccess) {

            }

            @Override
            public void bluetoothStateCallback(boolean isActivity) {

            }

            @Override
            public void deviceMsgCallBack(int type, Object data) {

            }
        };
    }

    // 读取数据
    public abstract void readDataFromCharacteristic(DataCallback callback);

    /**
     * Shared read path: checks the connection, reads once, and reports the hex value as style 1.
     */
    public void readDataFromCharacteristic(final DataCallback callback, String serviceUUID,
            String charUUID) {
        bleClient = getBleClient();
        if (!isConnected()) {
            if (callback != null)
                callback.connectStateCallback(false);
            return;
        }
        bleClient.newBleConnector().withUUIDString(serviceUUID, charUUID, null)
                .readCharacteristic(new CharacteristicCallback() {

                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        String data = null;
                        if (characteristic != null && characteristic.getValue() != null) {
                            data = bytesToHexString(characteristic.getValue());
                        }
                        Logger.d(tag, "readDataFromCharacteristic Success, DATA: " + data);
                        onParseCallback(callback, 1,
                                data, true);
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        Logger.d(tag, "readDataFromCharacteristic failure");
                        onParseCallback(callback, 1);
                    }
                });
    }

    // 写数据
    public abstract void writeDataToCharacteristic(DataCallback callback, byte[] data);

    /**
     * Shared write path. The data parameter is the payload; on success the inner data holds the
     * characteristic's value as hex and is reported as style 0.
     */
    public void writeDataToCharacteristic(final DataCallback callback, String serviceUUID,
            String charUUID, byte[] data) {
        Logger.d(tag, "writeDataToCharacteristic  start");
        bleClient = getBleClient();
        if (!isConnected()) {
            if (callback != null)
                callback.connectStateCallback(false);
            return;
        }
        bleClient.newBleConnector().withUUIDString(serviceUUID, charUUID, null)
                .writeCharacteristic(data, new CharacteristicCallback() {

                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        String data = null;
                        if (characteristic != null && characteristic.getValue() != null) {
                            data = bytesToHexString(characteristic.getValue());
                        }
                        Logger.d(tag, "writeDataToCharacteristic Success, DATA: " + data);
                        onParseCallback(callback, 0, data,
                                true);
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        Logger.d(tag, "writeDataToCharacteristic failure:"
                                + exception.getDescription());
                        onParseCallback(callback, 0);
                    }
                });
    }

    public abstract void readDataFromDescriptor(DataCallback callback);

    /**
     * Shared descriptor read; success is reported as style 3, failure only logged and passed on
     * with isSuccess false.
     */
    public void readDataFromDescriptor(final DataCallback callback, String serviceUUID,
            String charUUID, String descriptorUUID) {
        bleClient = getBleClient();
        if (!isConnected()) {
            if (callback != null)
                callback.connectStateCallback(false);
            return;
        }
        bleClient.newBleConnector().withUUIDString(serviceUUID, charUUID, descriptorUUID)
                .readDescriptor(new DescriptorCallback() {

                    @Override
                    public void onSuccess(BluetoothGattDescriptor descriptor) {
                        String data = null;
                        if (descriptor != null && descriptor.getValue() != null) {
                            data = bytesToHexString(descriptor.getValue());
                        }
                        Logger.d(tag, "readDataFromDescriptor Success, DATA: " + data);
                        onParseCallback(callback, 3, data,
                                true);
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        Logger.d(tag, "readDataFromDescriptor failure : " + exception);
                        onParseCallback(callback, 3);
                    }
                });
    }

    public abstract void writeDataToDescriptor(DataCallback callback, byte[] data);

    /**
     * Shared descriptor write; success hex is reported as style 2.
     */
    public void writeDataToDescriptor(final DataCallback callback, String serviceUUID,
            String charUUID, String descriptorUUID, byte[] data) {
        bleClient = getBleClient();
        if (!isConnected()) {
            if (callback != null)
                callback.connectStateCallback(false);
            return;
        }
        bleClient.newBleConnector().withUUIDString(serviceUUID, charUUID, descriptorUUID)
                .writeDescriptor(data, new DescriptorCallback() {

                    @Override
                    public void onSuccess(BluetoothGattDescriptor descriptor) {
                        String data = null;
                        if (descriptor != null && descriptor.getValue() != null) {
                            data = bytesToHexString(descriptor.getValue());
                        }
                        Logger.d(tag, "writeDataToDescriptor Success, DATA: " + data);
                        onParseCallback(callback, 2, data,
                                true);
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        Logger.d(tag, "writeDataToDescriptor failure");
                        onParseCallback(callback, 2);
                    }
                });
    }

    public abstract void enableNotificationOfCharacteristic(DataCallback callback);

    /**
     * Does not act at once: it posts a what-4 message delayed by 1000 ms, so the connection check
     * and GATT request run on the main thread a second later, with the UUIDs carried in a Bundle.
     */
    public void enableNotificationOfCharacteristic(DataCallback callback, String serviceUUID,
            String charUUID) {
        Message msg = new Message();
        msg.what = 4;
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SERVICE_ID, serviceUUID);
        bundle.putString(KEY_CHAR_ID, charUUID);
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 1000);
    }

    public abstract void enableNotificationOfDescriptor(DataCallback callback);

    /**
     * Same deferred pattern as the characteristic version, using what 5 and adding the descriptor
     * UUID under KEY_DES_ID.
     */
    public void enableNotificationOfDescriptor(DataCallback callback, String serviceUUID,
            String charUUID, String descriptorUUID) {
        Message msg = new Message();
        msg.what = 5;
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SERVICE_ID, serviceUUID);
        bundle.putString(KEY_CHAR_ID, charUUID);
        bundle.putString(KEY_DES_ID, descriptorUUID);
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Called only for successful operations, with the hex text (null when the value was empty) and
     * the style code; a null or empty return means the DataCallback is not called.
     */
    public abstract String parse(int styleType, String data);

    /**
     * Unlike the notification entry points this overload is not abstract, and its default does
     * nothing.
     */
    public void enableIndicateOfCharacteristic(DataCallback callback) {
    }

    /**
     * Deferred by 1000 ms like the notification methods, using what 6.
     */
    public void enableIndicateOfCharacteristic(DataCallback callback, String serviceUUID,
            String charUUID) {
        Message msg = new Message();
        msg.what = 6;
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SERVICE_ID, serviceUUID);
        bundle.putString(KEY_CHAR_ID, charUUID);
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 1000);
    }

    // 获取蓝牙对象
    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    // 获取数据回调
    public DataCallback getDeviceCallback() {
        return deviceCallback;
    }

    // 获取Mac
    public String getDeviceMac() {
        // Prefers the live device's address and falls back to the stored MAC string.
        if (bluetoothDevice == null) {
            return deviceMac;
        } else {
            return bluetoothDevice.getAddress();
        }
    }

    // 设备名称
    public ArrayList<String> getDeviceName() {
        return deviceNames;
    }

    // 连接状态
    public boolean isConnected() {
        // Reads bleClient directly, which is why callers run getBleClient first; without a chosen
        // device the answer is false whatever the client's state.
        if (bleClient == null) {
            return false;
        }
        if (bluetoothDevice == null) {
            return false;
        }
        Logger.e(tag, "mBluetooth  " + bleClient + " mBluetoothDevice " + bluetoothDevice
                + "  mBluetooth.isConnected(mBluetoothDevice) " + bleClient.isConnected(bluetoothDevice));

        return bleClient.isConnected(bluetoothDevice);
    }

    /**
     * Shorthand for failures: isSuccess is false and there is no data, so parse is skipped and
     * nothing reaches the callback.
     */
    public void onParseCallback(DataCallback callback, int styleType) {
        onParseCallback(callback, styleType, null, false);
    }

    public void onParseCallback(DataCallback callback, int styleType, String data,
            boolean isSuccess) {
        // Set by delectConnectLinstance; drops every result, success or failure.
        if (callbackDisabled)
            return;
        String result = null;
        if (isSuccess) {
            Logger.d(tag, "解析前的数据: " + data + " " + isSuccess);
            result = parse(styleType, data);// 解析返回数据
            Logger.d(tag, "解析后的数据: " + result);
        }
        // Only non-empty parsed text is delivered; results with isSuccess false never get here
        // with text because result stays null.
        if (callback != null && !TextUtils.isEmpty(result)) {
            callback.onParseCallback(styleType, result, isSuccess);
        }
    }

    // 服务发现后
    public abstract void onServicesDiscovered(DataCallback callback);

    // 开始测量
    public void startMeasure() {
    }

    // 停止测量
    public void stopMeasure() {
    }

    // 扫描蓝牙
    public void scanBluetooth(final ScanCallback2 scanCallback, long time) {
        bleClient = getBleClient();
        Logger.e(tag, "scanBluetooth");
        // When already connected this returns without scanning and without calling scanCallback.
        if (isConnected()) {
            return;
        }
        if (bleClient != null) {
            // Earlier matches are cleared so each timeout reports only this scan's devices.
            scanResults.clear();
            bleClient.startLeScan(new TimedLeScanCallback(time) {

                @Override
                public void onScanTimeout() {
                    Logger.d(tag, deviceMac + " ：扫描时间结束，停止扫描... " + scanCallback);
                    if (scanCallback == null) {
                        return;
                    }
                    scanCallback.onScanResult(scanResults);
                }

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // getName() returns null for devices whose name is unknown, and checkName
                    // rejects those.
                    String deviceName = device.getName();
                    // This local deviceMac shadows the field, which stays unchanged during the
                    // scan.
                    String deviceMac = device.getAddress();
                    Logger.d(tag, "device: " + deviceName + "  mac: " + deviceMac);
                    if (checkName(deviceName)) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("device",device);
                        hashMap.put("name",deviceName);
                        hashMap.put("mac",deviceMac);
                        // Repeated advertisements from the same name and address overwrite one
                        // entry, so a device shows up once per scan.
                        scanResults.put(deviceName+":"+deviceMac,hashMap);
                    }
                }
            });
        } else {
            // Reached only if getBleClient yields null; reports the current map without clearing
            // it or scanning.
            Logger.e("deviceName" + deviceNames.toString());
            Logger.e("deviceMac" + deviceMac);
            if (scanCallback == null)
                return;
            scanCallback.onScanResult(scanResults);
        }
    }

    public void setBluetoothDevice(BluetoothDevice device) {
        this.bluetoothDevice = device;
        // Keeps deviceMac in step with the device; passing null clears both.
        this.deviceMac = device != null ? device.getAddress() : null;
    }

    /**
     * Adds the name fragment, then applies the MAC change rules of setDeviceMac.
     */
    public void setDevice(String deviceName, String mac) {
        setDeviceName(deviceName);
        setDeviceMac(mac);
    }

    // 设置回调
    public void setDeviceCallback(DataCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
    }

    // 设备名称 mac
    public void setDeviceMac(String deviceMac) {
        // Changing from one non-empty MAC to a different one closes the old GATT and forgets
        // bluetoothDevice, so the next connectDevice scans for the new MAC. For example, "A" then
        // "B" closes the old link, while "A" then "A" keeps it.
        if (!TextUtils.isEmpty(this.deviceMac) && !this.deviceMac.equals(deviceMac)) {
            closeBluetoothGatt();
            bluetoothDevice = null;
        }
        this.deviceMac = deviceMac;
    }

    public void setDeviceName(String deviceName) {
        Logger.e(tag, "setDeviceName " + deviceName);
        // Fragments only accumulate; a fragment already in the list is skipped.
        if (!this.deviceNames.contains(deviceName)) {
            this.deviceNames.add(deviceName);
        }
    }

    // 设置检测次数
    public void setTime(int time) {
        this.time = time;
    }

    // 设置用户数据
    public void setUserData(UserData userData) {
        // The same object goes into all three fields and into UserProfile.userData.
        this.userData = userData;
        this.userInfo = userData;
        this.userProfile = userData;
        UserProfile.userData = userData;
    }

    // 停止扫描
    public void stopScanBluetooth() {
        // Unlike closeBluetoothGatt, this fetches the client first, so it may create it just to
        // stop a scan.
        bleClient = getBleClient();
        Logger.e(tag, "stopScanBluetooth ");
        if (bleClient != null)
            bleClient.stopScan(null);
    }
}
