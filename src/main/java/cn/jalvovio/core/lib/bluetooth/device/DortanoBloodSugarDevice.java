/*
 * Wraps a vendor blood-sugar SDK manager behind the BaseBluetoothDevice interface. The constructor
 * registers statusReceiver for the SDK's state broadcasts and dataListener for meter readings.
 * connectDevice searches until a device's address equals targetMac, then connects through the SDK.
 * Connection progress comes back through dataListener.onStatusChange, which drives
 * connectCallback. Each finished reading is turned into JSON for deviceCallback, which any of the
 * DataCallback setters installs. scanBluetooth is a separate path that collects name-matched
 * devices into scanResults. closeBluetoothGatt disconnects and unregisters the receiver, and
 * receiverRegistered keeps register and unregister paired across repeated connect and close calls.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.dortano.domain.BloodSugarData;
import com.dortano.domain.BlueToothInfo;
import com.dortano.protocols.ProtocolVersion;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DortanoBloodSugarDevice extends BaseBluetoothDevice {

    /**
     * Used as a case-sensitive substring filter in scanBluetooth, so a device named "WEIXIN-01"
     * passes; setDeviceName replaces it.
     */
    private String targetName = "WEIXIN";
    /**
     * connectDevice needs an exact address match, so while this stays empty no found device is
     * ever connected; setDevice or setDeviceMac must supply the address first.
     */
    private String targetMac = "";

    /**
     * Bound to the main looper, so the scan-timeout runnable in scanBluetooth runs on the UI
     * thread whatever thread started the scan.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared SDK singleton from getBlueToothInstance; every search, connect and disconnect in this
     * class goes through it.
     */
    private com.dortano.handler.SnBluetoothManager bluetoothManager = null;

    // 设备当前状态
    private int state = 0;
    // 是否在连接中
    private boolean connecting;

    /**
     * True while statusReceiver is registered. closeBluetoothGatt unregisters only when it is set,
     * because Android throws IllegalArgumentException for a receiver that is not registered.
     * connectDevice registers again when it is clear.
     */
    private boolean receiverRegistered;

    private ScanCallback2 listener;
    private ConnectCallback connectCallback;

    public DortanoBloodSugarDevice(Context context) {
        this(context, null);
    }

    public DortanoBloodSugarDevice(Context context, DeviceConfig config) {
        super(context, config);
        setDeviceName(targetName);
        setDeviceMac(targetMac);
        // Field initializers have already run at this point, so statusReceiver and dataListener
        // are non-null when they are registered here.
        context.registerReceiver(statusReceiver, createIntentFilter());
        receiverRegistered = true;
        bluetoothManager = com.dortano.handler.SnBluetoothManager.getBlueToothInstance(context);
        // Without this registration, readings and status changes from the meter never reach
        // dataListener.
        bluetoothManager.registerReceiveBloodSugarData(dataListener);

    }

    /**
     * 蓝牙通信状态广播的过滤器
     **/
    private IntentFilter createIntentFilter() {
        // The three action strings must match the ones compared in statusReceiver.onReceive, or
        // those branches never fire.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED");
        intentFilter.addAction("SN_mainhandler.ACTION_SN_ERROR_STATE");
        intentFilter.addAction("SN_mainhandler.ACTION_SN_MC_STATE");
        return intentFilter;
    }

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED"
                    .equals(action)) {
                // On a phone without BLE support the SDK reports this first, and nothing else is
                // checked for that broadcast.
                if (bluetoothManager.isUnSupport()) {
                    Logger.i(tag,
                            "手机设备不支持低功耗蓝牙，无法连接血糖仪");

                    return;
                }
                if (bluetoothManager.isConnected()) {
                    Logger.i(tag,
                            "snMainHandler.isConnected()");
                } else if (bluetoothManager.isIdleState()) {

                } else if (bluetoothManager.isDisconnecting()) {

                }
            } else if ("SN_mainhandler.ACTION_SN_ERROR_STATE"
                    .equals(action)) {
                final Bundle extras = intent.getExtras();
                // Bundle.getInt returns 0 when the key is absent, and no branch below handles 0,
                // so such a broadcast logs nothing.
                final int errorStatus = extras.getInt("EXTRA_ERROR_STATUS");
                if (errorStatus == 2) {
                    Logger.i(tag,"错误码：E-2");
                } else if (errorStatus == 16) {
                    Logger.i(tag,"错误：认证失败！");
                } else if (errorStatus == 3) {
                    Logger.i(tag,"错误码：E-3！");
                } else if (errorStatus == 6) {
                    Logger.i(tag,"错误码：E-6！");
                } else if (errorStatus == 17) {
                    Logger.i(tag,"错误码：HI");
                } else if (errorStatus == 18) {
                    Logger.i(tag,"错误码：LO");
                } else if (errorStatus == 1) {
                    Logger.i(tag,"错误码：E-1！");
                } else if (errorStatus == 255) {
                    Logger.i(tag,"未知错误！");
                } else if (errorStatus == 6) {
                    Logger.i(tag,"E-6");
                }

            } else if ("SN_mainhandler.ACTION_SN_MC_STATE".equals(action)) {
                final Bundle extras = intent.getExtras();
                final int mcStatus = extras.getInt("EXTRA_MC_STATUS");

            }

        }
    };

    /**
     * Receives SDK callbacks for finished readings, history records and meter status. Only
     * onReceiveSucess forwards data, and only onStatusChange drives connectCallback.
     */
    com.dortano.callback.BloodSugarDataCallback dataListener = new com.dortano.callback.BloodSugarDataCallback<BloodSugarData>() {

        @Override
        public void onReceiveSucess(BloodSugarData bloodSugarData) {

            float bloodSugarValue = bloodSugarData.getBloodSugarValue();
            Date tmpDate = bloodSugarData.getCreatTime();
            float temperature = bloodSugarData.getTemperature();
            Logger.i(tag,
                    "测试结果：" + bloodSugarValue + "mmol/l" + ",时间："
                            + tmpDate.toLocaleString() + "当前温度："
                            + temperature + "°");

            // The payload holds only the type tag and the value. For example, a 6.5 reading is
            // sent as {"deviceType":4,"glucoseValue":6.5}, and the time and temperature are only
            // logged.
            JSONObject json = new JSONObject();
            try {
                json.put("deviceType", 4);
                json.put("glucoseValue", bloodSugarValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Until one of the DataCallback setters has run, deviceCallback is null and a reading
            // is only logged.
            if (null != deviceCallback) {
                deviceCallback.onParseCallback(0, json.toString(), true);
            }
            Logger.i(tag,
                    "测试结果：" + bloodSugarValue + "mmol/l" + ",时间："
                            + tmpDate.toLocaleString() + "当前温度："
                            + temperature + "°");
        }

        @Override
        public void onReceiveSyncData(BloodSugarData bloodSugarData) {
            // Synced history records are only logged; they are not passed to deviceCallback.
            float bloodSugarValue = bloodSugarData.getBloodSugarValue();
            Date tmpDate = bloodSugarData.getCreatTime();
            Logger.i(tag,
                    "同步历史测试结果：" + bloodSugarValue + "mmol/l" + ",时间："
                            + tmpDate.toLocaleString());
        }

        @Override
        public void onStatusChange(int status) {
            // Status 1 is when the SDK connection is reported as successful, and both connect
            // callbacks fire here rather than in onConnectFeedBack. Status 5 reports failure, and
            // statuses 2 and 4 only log.
            if (status == 1) {
                Logger.i(tag,
                        "请插入试条测试！");

                connectCallback.onConnectSuccess(null, 2);
                connectCallback.onServicesDiscovered(null, 3);

            } else if (status == 2) {
                Logger.i(tag,
                        "正在测试，请稍后！");


            } else if (status == 4) {
                Logger.i(tag,
                        "正在关机！");
            } else if (status == 5) {
                Logger.i(tag,
                        "已关机！");
                connectCallback.onConnectFailure(null);
            }

        }

    };

    @Override
    public void connectDevice(ConnectCallback cb, ScanCallback2 listener, Activity activity, View content) {
        state = 2;
        Logger.e(tag, "connectDevice == ");
        connectCallback = cb;
        this.listener = listener;
        // Re-registers after closeBluetoothGatt has unregistered, so a device can be closed and
        // then connected again.
        if (!receiverRegistered) {
            context.registerReceiver(statusReceiver, createIntentFilter());
            receiverRegistered = true;
        }
        // The SDK calls onBlueToothSeaching once for each device it finds. The search keeps going
        // until a match cancels it.
        bluetoothManager.searchBlueToothDevice(new com.dortano.callback.SearchCallback<BlueToothInfo>() {
            @Override
            public void onBlueToothSeaching(BlueToothInfo blueToothDevice) {
                BluetoothDevice device = blueToothDevice.getDevice();
                final String deviceAddress = device.getAddress();
                Logger.i(tag, "action ====" + (deviceAddress != null && deviceAddress.equals(targetMac)));
                // 识别并连接指定地址的血糖仪
                if (deviceAddress != null && deviceAddress.equals(targetMac)) {
                    // The search is stopped before connecting, so that connectBlueTooth does not
                    // run while a search is still active.
                    if (bluetoothManager.isSearching()) {
                        bluetoothManager.cancelSearch();
                    }
                    bluetoothManager.connectBlueTooth(device,
                            new com.dortano.callback.ConnectCallback() {
                                @Override
                                public void onConnectFeedBack(int resultCode) {
                                    // resultCode 16 is only logged as success. The caller hears
                                    // about connection state through onStatusChange.
                                    if (resultCode == 16) {
                                        Logger.e(tag, "onConnectFeedBack-----------success");
                                    } else {
                                        Logger.e(tag, "onConnectFeedBack-----------fail");
                                    }
                                }
                            }, ProtocolVersion.WL_WEIXIN_AIR);
                }
            }
        });
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        // After super stores the values, the overridden setters run again so that targetName and
        // targetMac follow them too.
        super.setDevice(deviceName, deviceMac);
        Logger.e(tag, "deviceName   " + deviceName);
        Logger.e(tag, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.targetName = deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.targetMac = deviceMac;
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        // Each DataCallback method in this class only stores the callback for the next reading. No
        // GATT read or write is made, and any command bytes are ignored.
        deviceCallback = callback;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
        deviceCallback = callback;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        deviceCallback = callback;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] command) {
        deviceCallback = callback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
        deviceCallback = callback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        deviceCallback = callback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] command) {
        deviceCallback = callback;
    }

    @Override
    public String parse(int deviceType, String packet) {

        // Readings arrive already decoded through dataListener, so nothing goes through this
        // method.
        return null;
    }

    @Override
    public void scanBluetooth(final ScanCallback2 listener, long timeout) {
        // The search callback reads this field rather than the parameter, so a later connectDevice
        // that replaces the listener also redirects results from this scan.
        this.listener = listener;
        // Results from an earlier scan are dropped.
        scanResults.clear();
        bluetoothManager.searchBlueToothDevice(new com.dortano.callback.SearchCallback<BlueToothInfo>() {
            @Override
            public void onBlueToothSeaching(BlueToothInfo blueToothDevice) {
                BluetoothDevice device = blueToothDevice.getDevice();
                String deviceName = device.getName();
                String deviceMac = device.getAddress();
                if (deviceName != null && deviceName.contains(targetName)) {
                    HashMap<String, Object> bluetoothDevice = new HashMap<String, Object>();
                    // No BluetoothDevice object is stored; consumers get only the name and the MAC
                    // address.
                    bluetoothDevice.put("device", null);
                    bluetoothDevice.put("name", deviceName);
                    bluetoothDevice.put("mac", deviceMac);

                    // The key "name:mac" removes repeats, so a device seen five times is stored
                    // once, but the listener still gets the whole map on every hit.
                    if (!scanResults.containsKey(deviceName + ":" + deviceMac)) {
                        scanResults.put(deviceName + ":" + deviceMac, bluetoothDevice);
                    }
                    DortanoBloodSugarDevice.this.listener.onScanResult(scanResults);
                }
            }
        });

        // After timeout milliseconds, any search that is still running is cancelled and the final
        // map is delivered once more.
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                if (bluetoothManager.isSearching()) {
                    bluetoothManager.cancelSearch();
                }

                if (DortanoBloodSugarDevice.this.listener != null) {
                    DortanoBloodSugarDevice.this.listener.onScanResult(scanResults);
                }
            }
        }, timeout);
    }

    @Override
    public void stopScanBluetooth() {

    }

    @Override
    public void closeBluetoothGatt() {
        // Resets the flag and asks the SDK to disconnect before the receiver is removed. After
        // this, status broadcasts are ignored until connectDevice registers the receiver again.
        connecting = false;
        bluetoothManager.disconnectDevice();
        if (receiverRegistered) {
            context.unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }
    }
}
