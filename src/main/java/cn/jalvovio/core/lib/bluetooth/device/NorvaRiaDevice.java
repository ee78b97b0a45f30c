/*
 * Wraps a vendor SDK's singleton connection manager instead of talking to GATT directly. The
 * constructor initialises the manager, and 500 ms later handler20 registers a listener.
 * scanBluetooth asks the SDK to search 3 s later. Found-device batches arrive as listener message
 * 110: while not connecting they are collected into scanResults and reported, and while
 * connecting, the entry whose MAC equals the stored MAC is connected. Message 111 enables the ECG
 * channel and reports the connection. Heart-rate and breathing readings come through
 * bleDataCallBack and are forwarded to deviceCallback as JSON, while the GATT-style overrides only
 * store the callback.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.norvaria.sdk.ble.manger.ConnectionListener;
import cc.norvaria.sdk.ble.manger.CoreConnectManger;
import cc.norvaria.sdk.ble.utils.DeviceInfo;
import cc.norvaria.sdk.ble.utils.FoundDevice;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NorvaRiaDevice extends BaseBleDevice {
    private String defaultDeviceName = "BodyP";
    private String defaultDeviceMac = "";
    /**
     * Set by connectDevice. The listener calls it on connect and on disconnect without checking
     * for null, so connectDevice must run before those events arrive.
     */
    private ConnectCallback connectCallback;
    private ScanCallback2 scanCallback;
    private NorvaRiaListener bleListener = null;
    /**
     * Decides how message 110 treats found devices: false lists them, true matches them against
     * defaultDeviceMac.
     */
    private boolean connecting = false;
    /**
     * Holds the DeviceInfo from the latest connect or reconnect event.
     */
    private DeviceInfo deviceInfo;

    public NorvaRiaDevice(Context context) {
        this(context, null);
    }

    public NorvaRiaDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        setDeviceName(defaultDeviceName);
        setDeviceMac(defaultDeviceMac);

        bleListener = new NorvaRiaListener();
        // Requires getApplicationContext() to return an Application, or the cast throws.
        CoreConnectManger.getInstance().init((Application) context.getApplicationContext());

        // Registers the listener 500 ms later with the flag false (message 11); connectDevice
        // registers it again with true.
        handler20.sendEmptyMessageDelayed(11, 500);

    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // Tears down in order: detach the listener, switch off the ECG channel, then disconnect.
        CoreConnectManger.getInstance().removeConnectionListener(bleListener);
        CoreConnectManger.getInstance().switchEcgChannel(false);
        CoreConnectManger.getInstance().disconnect();
    }

    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanCallback, Activity activity, View v) {
        Logger.e(tag, "connectDevice bod ");
        this.connectCallback = connectCallback;
        this.scanCallback = scanCallback;
        CoreConnectManger.getInstance().addConnectionListener(bleListener, true);
        // scanBluetooth resets connecting to false, so the flag has to be set after this call for
        // message 110 to start matching.
        scanBluetooth(scanCallback, 10000);
        connecting = true;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        // This and the other GATT-style overrides only keep the callback, because readings come
        // from NorvaRiaListener.
        this.deviceCallback = dataCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public String parse(int what, String data) {
        // Always null, since readings never pass through parse here.
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    /**
     * 未连接 蓝牙扫描
     */
    @Override
    public void scanBluetooth(ScanCallback2 scanCallback, long timeOut) {
        Logger.e(tag, "scanBluetooth bod " + CoreConnectManger.getInstance());
        connecting = false;
        this.scanCallback = scanCallback;
        // Results are cleared only here, so the map reported after each 110 batch holds every
        // device found since the last scan started.
        scanResults.clear();
        handler20.sendEmptyMessageDelayed(12, 3000);
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        // The base call comes first, then the overridden setters below also refresh the local
        // defaults that matching uses.
        super.setDevice(deviceName, deviceMac);
        Logger.e(tag, "deviceName   " + deviceName);
        Logger.e(tag, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        // Kept in step so message 110 compares against the latest MAC.
        this.defaultDeviceMac = deviceMac;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.defaultDeviceName = deviceName;
    }

    /**
     * 停止扫描
     */
    @Override
    public void stopScanBluetooth() {
        Logger.e(tag, "stopScanBluetooth 1 ");
        // Stopping a scan also turns off the ECG channel and drops any SDK connection.
        CoreConnectManger.getInstance().switchEcgChannel(false);
        CoreConnectManger.getInstance().disconnect();
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] dataArr) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] dataArr) {
        this.deviceCallback = dataCallback;
    }

    private class NorvaRiaListener implements ConnectionListener {

        @Override
        public void bleCoreModule(byte cmdId) {
            Logger.i( tag,"bleCoreModule===="+cmdId );
        }

        @Override
        public void bleDataCallBack(int cmdid, int value) {
            // Zero values are dropped before any JSON is built, so a reading of 0 never reaches
            // the callback.
            if(value == 0){
                return;
            }
            JSONObject json;
            // For example, cmdid 3 with value 72 sends {"deviceType":8,"HeartRate":72}, while
            // cmdid 4 sends breath_times instead. Any other cmdid is ignored.
            switch (cmdid) {
                case 3: {//表示当前的心跳值
                    json = new JSONObject();
                    try {
                        json.put("deviceType", 8);
                        json.put("HeartRate", value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (deviceCallback != null)
                        deviceCallback.onParseCallback(0, json.toString(), true);
                    break;
                }
                case 4: {//当前呼吸次数
                    json = new JSONObject();
                    try {
                        json.put("deviceType", 8);
                        json.put("breath_times", value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (deviceCallback != null)
                        deviceCallback.onParseCallback(0, json.toString(), true);
                    break;
                }
            }
        }

        @Override
        public void bleDeviceDisconnect() {
            Logger.i( tag,"bleDeviceDisconnect===="  );
            // Reports the disconnect as a connection failure with a null argument.
            connectCallback.onConnectFailure(null);
        }

        @Override
        public void bleDispatchMessage(Message msg) {
            Logger.i( tag,"bleDispatchMessage===="+msg.what );
            switch (msg.what) {
                //搜索到蓝牙设备会进入此case。msg.obj: 蓝牙设备列表 ArrayList
                case 110: {
                    ArrayList<FoundDevice> list = (ArrayList<FoundDevice>) msg.obj;
                    for (FoundDevice device : list) {
                        if (!connecting) {

                            // Keyed by name plus MAC, so a device seen again replaces its earlier
                            // entry. The "device" slot is always null here.
                            HashMap map = new HashMap<>();
                            map.put("device", null);
                            map.put("name", device.getDeviceName());
                            map.put("mac", device.getMacAddress());
                            scanResults.put(device.getDeviceName() + ":" + device.getMacAddress(), map);
                        } else {
                            String mac = device.getMacAddress();
                            Logger.i( tag,"mac===="+mac );
                            Logger.i( tag,"deviceMac===="+defaultDeviceMac );
                            if (defaultDeviceMac != null && defaultDeviceMac.equals(mac)) {
                                // The break leaves the for loop after the first match, so later
                                // devices in the batch are not examined.
                                CoreConnectManger.getInstance().connectDevice(device);
                                break;
                            }
                        }
                    }
                    // Not reported while connecting, so a connect attempt does not emit scan
                    // results.
                    if (scanCallback != null && !connecting)
                        scanCallback.onScanResult(scanResults);
                    break;
                }
                //成功连接后会进入此case。msg.obj:连接的设备DeviceInfo
                case 111: {
                    deviceInfo = (DeviceInfo) msg.obj;
                    // The ECG channel is enabled before success is reported, then the connection
                    // and service discovery are reported with the values 2 and 3.
                    CoreConnectManger.getInstance().switchEcgChannel(true);
                    connectCallback.onConnectSuccess(null, 2);
                    connectCallback.onServicesDiscovered(null, 3);
                    break;
                }
            }
        }

        @Override
        public void bleHeartDataError() {

            Logger.i( tag,"bleHeartDataError+"  );
        }

        @Override
        public void blePowerLevel(byte level) {
            Logger.i( tag,"blePowerLevel===="+level );
        }

        @Override
        public void bleReConnectDevice(DeviceInfo deviceInfo) {
            Logger.i( tag,"bleReConnectDevice===="+deviceInfo );
            // Only updates the stored DeviceInfo; no callback is fired on reconnect.
            NorvaRiaDevice.this.deviceInfo = deviceInfo;
        }
    }

    // 11: register the connection listener, 12: start searching for devices
    private Handler handler20 = new Handler() {
        // Messages other than 11 and 12 are ignored. The handler uses the Looper of the thread
        // that constructed the device, so both delayed SDK calls run there.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11: {

                    Logger.e(tag, "addConnectionListener 1 ");
                    CoreConnectManger.getInstance().addConnectionListener(bleListener, false);
                    break;
                }
                case 12: {
                    CoreConnectManger.getInstance().searchDevice();
                    break;
                }
            }

        }

    };
}
