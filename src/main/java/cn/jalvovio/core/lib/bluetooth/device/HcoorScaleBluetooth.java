/*
 * Wraps a vendor body-composition scale SDK behind the BaseBluetoothDevice interface and turns its
 * callbacks into JSON strings for the caller's DataCallback. The constructor creates the SDK,
 * binds its service and sets up the vendor scan service, and all three listener objects are ready
 * by then. A scan finds devices whose names contain one of two model strings. When a target MAC is
 * set during a connect scan, a matching device is connected straight away. Otherwise devices are
 * collected into scanResults. scanState, which is 0 for idle, 1 for a plain scan and 2 for a
 * connect scan, is shared by the public scan methods and the scan listener and decides what
 * happens when a device is found or a scan ends.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.hcoor.sdk.BTNotReadyException;
import com.hcoor.sdk.BTStatusListener;
import com.hcoor.sdk.BluetoothSDKBase;
import com.hcoor.sdk.BodyInfo;
import com.hcoor.sdk.IDataListener;
import com.hcoor.sdk.bt.InnerScanListener;
import com.hcoor.sdk.bt.scan.BluetoothScanService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HcoorScaleBluetooth extends BaseBluetoothDevice {
    private ConnectCallback connectCallback;
    private ScanCallback2 scanCallback;
    private Context context12;
    /**
     * Default model name, pushed to the base class by the constructor.
     */
    private String deviceName = "hcoor hs 01";
    /**
     * An empty MAC means there is no target, so every matching device found is collected instead
     * of being connected.
     */
    private String deviceMac22 = "";
    /**
     * The scan service is a shared instance, taken when the field is initialised.
     */
    private BluetoothScanService scanService = BluetoothScanService.getInstance();
    private String pendingName;
    private BluetoothSDKBase sdk;
    boolean serviceBound;
    private boolean ready = false;

    /**
     * 0 idle, 1 plain scan from scanBluetooth, 2 connect scan from connectDevice; scanDevice and
     * scanFinished branch on it.
     */
    private int scanState = 0;

    public HcoorScaleBluetooth(Context context) {
        this(context, null);
    }

    /**
     * Field initialisers, including the three listener fields declared further down, run after
     * super() and before this body, so statusListener, dataListener and scanListener are non-null
     * when they are handed to the SDK and the scan service here.
     */
    public HcoorScaleBluetooth(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);

        context12 = context;
        this.setDeviceName(deviceName);
        this.setDeviceMac(deviceMac22);

        sdk = new BluetoothSDKBase(context12, this.statusListener, this.dataListener);
        Logger.error(tag, "connectDevice bindService ");
        // A failed bind is only logged; scanDevice binds again if a later connect attempt fails.
        serviceBound = sdk.bindService();
        if (!serviceBound) {
            Logger.error(tag, " 米熊体重秤绑定服务失败");
        }

        scanService.init(context12, -1, null, scanListener);

    }

    /**
     * Any Throwable from the SDK disconnect is printed and swallowed, so the status listener can
     * call this during failure handling without throwing.
     */
    @Override
    public void closeBluetoothGatt() {

        try {
            if (sdk != null) {
                sdk.disconnectBT();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Connecting is scan-driven: this only marks a connect scan and starts scanning, and
     * scanDevice connects once it sees the MAC set through setDevice.
     */
    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanCallback, Activity activity, View rootView) {
        scanState = 2;
        Logger.error(tag, "connectDevice bod ");
        this.connectCallback = connectCallback;
        this.scanCallback = scanCallback;

        // If the scale is already connected, this returns without calling either callback.
        if (isConnected()) {
            Logger.error(tag, "connectDevice isConnected ");
            return;
        }

        Logger.error(tag, "connectDevice bod 2");
        Logger.error(tag, "connectDevice bod 扫描 " + scanService);
        // Results from earlier scans are dropped so that each scan reports only what it found.
        scanResults.clear();
        if (scanService != null) {
            scanService.startScan();
        }
    }

    /**
     * 蓝牙回调设置
     *
     * @param dataCallback
     */
    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    /**
     * This and the other read, write and notification methods only store the callback, which
     * dataListener uses to deliver parsed readings; no GATT operation is performed and any bytes
     * passed in are ignored.
     */
    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    /**
     * The answer comes from the SDK's own connection state, not from a tracked flag.
     */
    @Override
    public boolean isConnected() {
        Logger.error(tag, "isConnected 0");
        if (!sdk.isConnectedBT())
            return false;
        Logger.error(tag, "isConnected 1");
        return true;
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.enableNotificationOfCharacteristic(dataCallback);
    }

    /**
     * Readings are parsed in dataListener and pushed through deviceCallback, so this parse path
     * returns null for every input.
     */
    @Override
    public String parse(int operationType, String data) {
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
     * Marks a plain scan, so scanFinished hands the collected results to scanCallback2. The msec
     * argument is not used.
     */
    @Override
    public void scanBluetooth(ScanCallback2 scanCallback2, long msec) {
        this.scanCallback = scanCallback2;
        scanState = 1;
        Logger.error(tag, "scanBluetooth 1 ");
        if (isConnected()) {
            return;
        }
        if (scanService != null) {
            scanResults.clear();
            scanService.startScan();
            Logger.error(tag, "startScan 1 ");
        } else {
            Logger.error("deviceName" + deviceName);
            Logger.error("deviceMac" + deviceMac22);
            if (scanCallback2 == null) {
                return;
            }

            scanCallback2.onScanResult(scanResults);
        }
    }

    /**
     * This updates the base class and the local copies used by scanDevice. Setting a non-empty MAC
     * before connectDevice is what lets a connect scan pick its device.
     */
    @Override
    public void setDevice(String name, String mac) {
        super.setDevice(name, mac);
        Logger.error(tag, "deviceName   " + name);
        Logger.error(tag, "deviceMac  " + mac);
        this.setDeviceName(name);
        this.setDeviceMac(mac);
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.deviceMac22 = deviceMac;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    /**
     * Resetting the state first means a scanFinished raised by this stop neither delivers results
     * nor reports a failed connect.
     */
    @Override
    public void stopScanBluetooth() {
        scanState = 0;
        Logger.error(tag, "stopScanBluetooth 1 ");
        if (scanService != null) {
            scanService.stopScan();
        }
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] bytes) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] bytes) {
        this.deviceCallback = dataCallback;

    }

    /**
     * Receives devices from the vendor scan service and decides, per device, whether to collect it
     * or connect to it.
     */
    private InnerScanListener scanListener = new InnerScanListener() {
        @Override
        public void scanDevice(BluetoothDevice bluetoothDevice) {

            // Names are matched with contains, so any name that includes either model string
            // passes. Unnamed devices are skipped.
            if (bluetoothDevice.getName() != null && (bluetoothDevice.getName().contains("hcoor hs 01") || bluetoothDevice.getName().contains("hcoor hs 02"))) {
                String name = bluetoothDevice.getName();
                String mac = bluetoothDevice.getAddress();
                Logger.error(tag, "scanDevice  " + name + "  " + mac);


                // A device is collected when no target MAC is set or when this is not a connect
                // scan. It is keyed by name plus ":" plus MAC, so a device seen twice overwrites
                // its own entry.
                if (TextUtils.isEmpty(deviceMac22) || scanState != 2) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("device", bluetoothDevice);
                    map.put("name", name);
                    map.put("mac", mac);
                    scanResults.put(name + ":" + mac, map);
                } else {
                    Logger.error(tag, "scanDevice  deviceMac 不为null" + deviceMac22 + "  " + mac);
                    if (deviceMac22.equals(mac)) {
                        Logger.error(tag, "scanDevice  找到设备，开始连接" + name + "  " + mac);
                        // The state is cleared before the scan is stopped so that the following
                        // scanFinished does not treat this scan as a failed connect.
                        scanState = 0;
                        scanService.stopScan();
                        boolean result = sdk.connectBT(name, mac);
                        Logger.error(tag, "bluetoothSDK  连接 " + result);
                        // On a false result the service is bound again and the connect is tried
                        // once more. Failure is reported only if that second try also returns
                        // false.
                        if (!result) {
                            serviceBound = sdk.bindService();
                            if (!serviceBound) {
                                Logger.error(tag, " 米熊体重秤绑定服务失败");
                            }
                            boolean result2 = sdk.connectBT(name, mac);
                            if (!result2)
                                if (connectCallback != null) {
                                    connectCallback.onConnectFailure(new ConnectException(null, 0));
                                }
                        }
                    }
                }

            }
        }


        @Override
        public void scanFinished(BluetoothDevice bluetoothDevice) {
            Logger.error(tag, " scanFinished " + scanState + "  " + scanCallback);
            // Results are delivered only for a plain scan (state 1). In a connect scan, the match
            // is handled in scanDevice instead, and a scan that ends without it is a failed connect.
            if (scanCallback != null && scanState == 1) {
                scanCallback.onScanResult(scanResults);
            } else if (scanState == 2) {
                scanState = 0;
                if (connectCallback != null) {
                    connectCallback.onConnectFailure(new ConnectException(null, 0));
                }
            }
        }

        @Override
        public void scanStart() {
            Logger.error(tag, "scanStart ");
        }
    };

    /**
     * Maps SDK connection events to the ConnectCallback and sends the user's profile to the scale
     * once reading and writing are available.
     */
    private BTStatusListener statusListener = new BTStatusListener() {
        @Override
        public void onConnectFailed() {
            Logger.error(tag, "onConnectFailed ");
            // The link is torn down before the failure is reported. onDisconnected does the same,
            // so a drop after a successful connect also reaches the caller as a connect failure.
            closeBluetoothGatt();
            if (connectCallback != null) {
                connectCallback.onConnectFailure(new ConnectException(null, 0));
            }

        }

        @Override
        public void onConnectStart() {
            Logger.error(tag, "onConnectStart ");
        }

        // The SDK gives no GATT object, so null is passed to both callbacks. Status 3 is the value
        // this code reports for discovered services.
        @Override
        public void onConnectSuccess(String s, String s1) {
            Logger.error(tag, "onConnectSuccess " + s + " " + s1);
            if (connectCallback != null) {
                connectCallback.onConnectSuccess(null, BluetoothProfile.STATE_CONNECTED);
                connectCallback.onServicesDiscovered(null, 3);
            }
        }

        @Override
        public void onConnecting() {
            Logger.error(tag, "onConnecting ");
        }

        @Override
        public void onDisconnected() {
            Logger.error(tag, "onDisconnected ");
            closeBluetoothGatt();
            if (connectCallback != null) {
                connectCallback.onConnectFailure(new ConnectException(null, 0));
            }
        }

        @Override
        public void onReadWriteStatus(boolean b, boolean b1) {
            Logger.error(tag, "onReadWriteStatus " + b + "　" + b1);

            // Only when both flags are true is the profile sent: sex 1 selects the male call and
            // any other value the female call. BTNotReadyException is printed and ignored.
            if (b && b1) {
                try {
                    if (userData.getSex() == 1) {
                        sdk.weightVisitorMan(userData.getHeight(), userData.getAge());
                    } else {
                        sdk.weightVisitorWoman(userData.getHeight(), userData.getAge());
                    }
                } catch (BTNotReadyException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onScanEnd(boolean b) {
            Logger.error(tag, "onScanEnd " + b);
        }

        @Override
        public void onScanStart() {
            Logger.error(tag, "onScanStart ");
        }
    };
    /**
     * True while the scale still needs the profile for the current measurement. It is cleared once
     * the profile is sent on a non-zero weight event and set again after each body-composition
     * result.
     */
    private boolean needsUserInfo = true;

    /**
     * Converts SDK readings into JSON with deviceType 7 and hands them to deviceCallback with code
     * 0.
     */
    private IDataListener dataListener = new IDataListener() {
        @Override
        public void onNotificationBodyInfo(BodyInfo bodyInfo) {

            Logger.error(tag, "onNotificationBodyInfo " + bodyInfo.toString());
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("deviceType", 7);

                resultJson.put("operationType", "2");

                resultJson.put("bodyFat", 1);
                resultJson.put("weight", bodyInfo.weight);
                resultJson.put("bone", bodyInfo.bone);
                resultJson.put("inFat", bodyInfo.inFat);
                resultJson.put("water", bodyInfo.water);
                // Muscle is a percentage turned into mass. For example, 40 for muscle at 60 kg
                // gives 0.40 × 60 = 24.
                resultJson.put("muscle", (bodyInfo.muscle / 100f) * bodyInfo.weight);
                resultJson.put("bmr", bodyInfo.bmr);
                // BMI is weight divided by height in metres squared, stored as a string. For
                // example, 60 kg at 170 cm gives 60 / (1.7 × 1.7) ≈ 20.76.
                resultJson.put("bmi", ((float) ((double) bodyInfo.weight / (((float) userData.getHeight() / 100.0) * ((float) userData.getHeight() / 100.0)))) + "");

                resultJson.put("unit", "kg");
                Logger.error(tag, "parseResult " + resultJson.toString());
                if (deviceCallback != null) {
                    deviceCallback.onParseCallback(0, resultJson.toString(), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Re-arms the profile upload so the next measurement sends the profile again.
            needsUserInfo = true;
        }

        // Reports each weight update. The event kind i decides operationType: "1" when i is 0 and
        // "0" for any other value.
        @Override
        public void onNotificationWeight(int i, float v) {
            Logger.error(tag, "onNotificationWeight " + i + " " + v);
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("deviceType", 7);

                resultJson.put("bodyFat", 1);

                resultJson.put("operationType", i == 0 ? "1" : "0");
                if (i != 0) {
                    // The profile is sent at most once per measurement, on the first weight event
                    // with a non-zero i.
                    if (needsUserInfo) {
                        //此处要设置一下用户信息
                        try {
                            if (userData.getSex() == 1) {
                                sdk.weightVisitorMan(userData.getHeight(), userData.getAge());
                            } else {
                                sdk.weightVisitorWoman(userData.getHeight(), userData.getAge());
                            }
                        } catch (BTNotReadyException e) {
                            e.printStackTrace();
                        }
                        needsUserInfo = false;
                    }
                }
                resultJson.put("weight", v + "");
                resultJson.put("unit", "kg");
                Logger.error(tag, "parseResult " + resultJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback is outside the try, so it still fires with whatever fields were added
            // if a put throws.
            if (deviceCallback != null) {
                deviceCallback.onParseCallback(0, resultJson.toString(), true);
            }
        }

        // The hardware ID, version and user-slot events below are only logged.
        @Override
        public void onReadHardwareID(String s) {
            Logger.error(tag, "onReadHardwareID " + s);
        }

        @Override
        public void onReadHardwareSoftVar(int i) {
            Logger.error(tag, "onReadHardwareSoftVar ");
        }

        @Override
        public void onResetHardwareId(int i) {
            Logger.error(tag, "onResetHardwareId " + i);
        }

        @Override
        public void onScaleUser(int i) {
            Logger.error(tag, "onScaleUser " + i);
        }

        @Override
        public void onSetHardwareId(int i) {
            Logger.error(tag, "onSetHardwareId " + i);
        }
    };

}
