/*
 * Drives a body-composition scale through the third-party BleService. The constructor registers
 * three broadcast receivers and binds the service, whose binder supplies the IBle handle used for
 * scanning, connecting and characteristic I/O. A scan collects devices whose name matches
 * deviceName into scanResults. Connecting asks IBle to connect to macAddress after a delay, and
 * the service-discovered broadcast leads to subscribing to the notify characteristic and keeping
 * the write characteristic. Incoming values go to parseOldScaleData, which answers a live weight
 * frame by sending the user profile and turns a result frame into JSON for dataCallback.
 * closeBluetoothGatt disconnects and releases the receivers and binding; acquireService restores
 * them before the next scan or connect.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.xtremeprog.sdk.ble.BleGattCharacteristic;
import com.xtremeprog.sdk.ble.BleGattService;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.EvaluationResultBean;
import com.xtremeprog.sdk.ble.IBle;
import com.xtremeprog.sdk.ble.ScalesUtils;
import com.xtremeprog.sdk.ble.User;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VScaleDevice extends BaseBluetoothDevice {
    private String deviceName = "VScale";
    private String macAddress;
    /**
     * Profile written to the scale and passed to the result decoder; initUser fills it with fixed
     * values.
     */
    private User user = new User();
    public static String WRITE_UUID_CHARACTERISTIC = "29f11080-75b9-11e2-8bf6-0002a5d5c51b";
    public static String SERVICE_UUID = "f433bd80-75b8-11e2-97d9-0002a5d5c51b";
    public static String NOTIFY_UUID_CHARACTERISTIC = "1a2ea400-75b9-11e2-be05-0002a5d5c51b";
    private static final long SCAN_TIMEOUT_MS = 15000;
    private Context mContext;
    /**
     * Created on the constructing thread, so the delayed scan stop, connect and service lookup run
     * on that thread's Looper.
     */
    private Handler handler = new Handler();
    private boolean connected = false;
    private ConnectCallback connectCallback;
    private ScanCallback2 scanCallback;
    /**
     * Keyed by "name:mac"; this class never clears it, so each report holds every matching device
     * seen since construction.
     */
    protected final HashMap<String, HashMap<String, Object>> scanResults = new HashMap<String, HashMap<String, Object>>();
    protected DataCallback dataCallback;
    private IBle ble;
    private BleService bleService;
    private BroadcastReceiver scanReceiver;
    private BroadcastReceiver connectionReceiver;
    private BroadcastReceiver characteristicReceiver;
    /**
     * These flags keep register/unregister and bind/unbind paired, since unregistering a receiver
     * that is not registered throws IllegalArgumentException.
     */
    private boolean receiversRegistered = false;
    private boolean serviceBound = false;
    private BleGattCharacteristic writeCharacteristic;
    private EvaluationResultBean evaluationResult;


    public VScaleDevice(Context context) {
        this(context, null);
    }

    public VScaleDevice(Context context, DeviceConfig config) {
        super(context, config);

        mContext = context;
        setDeviceName(deviceName);
        setDeviceMac(macAddress);

        // Receivers and binding start here, so a new instance can scan without acquireService;
        // binding completes asynchronously, so ble stays null until onServiceConnected runs.
        initUser();
        registerReceivers();
        bindService();
    }

    private void writeUserData(User user) {
        // writeCharacteristic is set only by findCharacteristics, so nothing is sent before
        // services have been discovered.
        if (writeCharacteristic == null) {
            return;
        }
        // ScalesUtils packs the profile, which is set on the characteristic and then written
        // through IBle to macAddress.
        byte[] upData = ScalesUtils.packageDownData(user);
        writeCharacteristic.setValue(upData);
        Log.d("vscale_", "已经连接到手机，写数据方法" + System.currentTimeMillis() + "ms");
        ble.requestWriteCharacteristic(macAddress, writeCharacteristic, "old");
    }

    /**
     * Walks the discovered services looking for SERVICE_UUID; inside it, the notify characteristic
     * is subscribed and read at once, and the write characteristic is kept for writeUserData.
     * UUIDs are compared ignoring case.
     */
    private void findCharacteristics(List<BleGattService> serviceList) {
        if (serviceList == null) {
            return;
        }
        final String ser = SERVICE_UUID;
        for (BleGattService service : serviceList) {

            String uuid = service.getUuid().toString();
            Log.d("vscale", "uuid : " + uuid);
            if (ser.equalsIgnoreCase(uuid)) {
                List<BleGattCharacteristic> characters = service.getCharacteristics();
                for (BleGattCharacteristic characteristic : characters) {
                    Log.d("vscale", " Characteristic uuid : " + characteristic.getUuid().toString());
                    if (NOTIFY_UUID_CHARACTERISTIC.equalsIgnoreCase(characteristic.getUuid()
                            .toString())) {
                        if ((characteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            ble.requestCharacteristicNotification(macAddress,
                                    characteristic);
                            ble.requestReadCharacteristic(macAddress, characteristic);
                        }
                    } else if (WRITE_UUID_CHARACTERISTIC.equalsIgnoreCase(characteristic.getUuid()
                            .toString())) {
                        writeCharacteristic = characteristic;
                    }
                }
            }
        }
    }

    private void setScanning(final boolean enable) {
        // ble is null until the binding completes; in that case no scan starts and the current
        // results are reported at once.
        if (ble == null) {
            if (scanCallback == null) {
                return;
            }
            scanCallback.onScanResult(scanResults);
            return;
        }
        if (enable) {
            // Scheduled before the scan starts: after SCAN_TIMEOUT_MS (15 s) the scan stops and
            // scanResults go to the callback, whether or not matches were reported earlier.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != ble) {
                        ble.stopScan();
                        if (scanCallback == null) {
                            return;
                        }
                        scanCallback.onScanResult(scanResults);
                    }
                }
            }, SCAN_TIMEOUT_MS);
            if (null != ble) {
                Logger.info(tag, "开始搜索设备"+System.currentTimeMillis()+ "ms");
                ble.startScan();
            }
        } else {
            if (null != ble) {
                ble.stopScan();
            }
        }
    }

    private void initUser() {
        // Fixed profile values; decodeUpdata receives this profile when computing results.
        user.setAge(25);
        user.setHeight(175);
        user.setSex(1);
    }

    private void disconnectBle() {
        if (ble != null && macAddress != null) {
            ble.disconnect(macAddress);
        }
    }

    private void registerReceivers() {
        scanReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // Only device_found does any work; the other actions are ignored.
                if ("com.xtremeprog.sdk.ble.not_supported".equals(action)) {
                } else if ("com.xtremeprog.sdk.ble.device_found".equals(action)) {
                    Bundle bundle = intent.getExtras();
                    BluetoothDevice device = bundle.getParcelable("DEVICE");
                    Logger.info(tag, "发现设备" + device.getName());

                    // Only devices whose name equals deviceName, ignoring case, are kept; each
                    // match also sends the whole map to scanCallback at once, ahead of the 15 s
                    // timeout report.
                    if (deviceName.equalsIgnoreCase(device.getName())) {
                        connected = true;
                        if (device.getAddress() != null) {
                            Log.d("vscale", "device.getAddress() : " + device.getAddress());
                            Log.d("vscale", "device.getName() : " + device.getName());
                            HashMap<String, Object> mapTemp = new HashMap<String, Object>();
                            mapTemp.put("device", device);
                            mapTemp.put("name", device.getName());
                            mapTemp.put("mac", device.getAddress());
                            scanResults.put(device.getName() + ":" + device.getAddress(), mapTemp);
                            if (scanCallback == null) {
                                return;
                            }
                            scanCallback.onScanResult(scanResults);
                        }
                    }
                } else if ("com.xtremeprog.sdk.ble.no_bt_adapter".equals(action)) {
                }
            }
        };
        connectionReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // The service broadcasts for any device; only intents whose ADDRESS extra matches
                // macAddress are handled, so nothing happens here until a mac has been set.
                if (null != macAddress && macAddress.equals(bundle.getString(
                        "ADDRESS"))) {
                    final String action = intent.getAction();
                    if ("com.xtremeprog.sdk.ble.gatt_connected".equals(action)) {
                        Logger.debug(tag, "连接成功");
                        connected = true;
                        // connectCallback comes from connectDevice, which issues the
                        // requestConnect that this broadcast answers.
                        connectCallback.onConnectSuccess(null, 2);
                    } else if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
                        connected = false;
                    } else if ("com.xtremeprog.sdk.ble.service_discovered".equals(action)) {
                        Logger.debug(tag, "发现服务");
                        connectCallback.onServicesDiscovered(null, 3);
                        // Services are fetched 500 ms after the discovery broadcast, and only if
                        // the service is still bound at that moment.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (ble != null) {
                                    final List<BleGattService> serviceList = ble.getServices(
                                            macAddress);
                                    findCharacteristics(serviceList);
                                }
                            }
                        }, 500);
                    }
                }
            }
        };
        characteristicReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (null != macAddress && macAddress.equals(bundle.getString(
                        "ADDRESS"))) {
                    final String action = intent.getAction();
                    // A read reply and a change notification both carry the new value in VALUE and
                    // both go through the same parser.
                    if ("com.xtremeprog.sdk.ble.characteristic_read".equals(action) || "com.xtremeprog.sdk.ble.characteristic_changed".equals(action)) {
                        final byte[] data = bundle.getByteArray("VALUE");
                        parseOldScaleData(data);
                    } else if ("com.xtremeprog.sdk.ble.characteristic_notification".equals(action) || "com.xtremeprog.sdk.ble.characteristic_indication".equals(action)) {
                    } else if ("com.xtremeprog.sdk.ble.characteristic_write".equals(action)) {
                    }
                }
            }
        };
        // All three receivers share the BleService filter, so each one receives every action and
        // picks out its own.
        mContext.registerReceiver(scanReceiver, BleService.getIntentFilter());
        mContext.registerReceiver(connectionReceiver, BleService.getIntentFilter());
        mContext.registerReceiver(characteristicReceiver, BleService.getIntentFilter());
        receiversRegistered = true;
    }

    public void bindService() {
        Intent intent = new Intent(mContext, BleService.class);
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Set as soon as binding is requested, not when it completes, so releaseService also
        // unbinds a binding that is still pending.
        serviceBound = true;
    }

    private void acquireService() {
        // Restores what releaseService took down, so a scan or connect after closeBluetoothGatt
        // works again; when everything is already in place it does nothing.
        if (!receiversRegistered) {
            registerReceivers();
        }
        if (!serviceBound) {
            bindService();
        }
    }

    private void releaseService() {
        if (receiversRegistered) {
            mContext.unregisterReceiver(scanReceiver);
            mContext.unregisterReceiver(connectionReceiver);
            mContext.unregisterReceiver(characteristicReceiver);
            receiversRegistered = false;
        }
        if (serviceBound) {
            mContext.unbindService(serviceConnection);
            serviceBound = false;
            // ble is nulled together with the binding, which makes pending delayed scan-stop,
            // connect and service-lookup runnables skip their work.
            ble = null;
            bleService = null;
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bleService = ((BleService.LocalBinder) iBinder).getService();
            // ble stays null, and every IBle step is skipped, until this callback runs.
            ble = bleService.getBle();
            if (ble != null) {
                ble.adapterEnabled();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            // Losing the service tears the device down the same way an explicit close does.
            closeBluetoothGatt();
        }
    };

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // Disconnect runs while ble is still set; releaseService then nulls it.
        disconnectBle();
        releaseService();
    }

    @Override
    public void connectDevice(ConnectCallback connCallBack, ScanCallback2 scanCallback, Activity activity, View view) {
        acquireService();
        connectCallback = connCallBack;
        this.scanCallback = scanCallback;
        // Connect is requested 2 s later; if ble or macAddress is still null at that point, no
        // connection is attempted and nothing retries.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (null != ble) {
                    if (null != macAddress) {
                        ble.requestConnect(macAddress);
                    }
                }
            }
        }, 2000);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        // Data arrives through broadcasts, not through these calls; each of these overrides only
        // stores the callback that parseOldScaleData reports to.
        this.dataCallback = dataCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void parseOldScaleData(byte[] srcData) {
        if (srcData == null) {
            return;
        }
        final byte[] canVer = new byte[1];
        // The high nibble tags the frame: 0x10 goes to ScalesUtils.parseWeight, and other frames
        // are told apart by bytes 2 and 3.
        canVer[0] = (byte) (srcData[0] & 0xf0);
        Log.d("vscale", "接收老秤数据 srcData" + ScalesUtils.bytesToHexString(srcData));
        if (canVer[0] == 16) {
            ScalesUtils.parseWeight(srcData);
        } else {
            // Zero bytes 2 and 3 mark a live weight frame; bytes 4–5 are a big-endian weight in
            // tenths, so 0x02 0xBC gives 700, which is 70.0.
            if (srcData.length > 4 && srcData[2] == 0x00 && srcData[3] == 0x00) {
                if (srcData.length > 5) {
                    int rawWeight = ((srcData[4] & 0xff) * 256) + ((srcData[5] & 0xff));
                    final float weight = (float) rawWeight / 10;
                    if (weight == 0.0f) {
                        return;
                    }
                    // A nonzero weight is answered with the user profile; a zero reading, or a
                    // frame of exactly five bytes, sends nothing.
                    writeUserData(user);
                }
            } else if (srcData != null) {
                // Any other frame is taken as the final result and decoded against the same user
                // profile.
                evaluationResult = ScalesUtils.decodeUpdata(srcData, user);
                if (evaluationResult != null) {
                    JSONObject parseResult = new JSONObject();
                    try {
                        parseResult.put("deviceType", 7);
                        parseResult.put("operationType", "2");

                        parseResult.put("bodyFat", 1);
                        parseResult.put("weight", evaluationResult.getWeight());
                        parseResult.put("bone", evaluationResult.getBoneWeight());
                        float inFat = evaluationResult.getFatWeight();
                        // inFat values under 8.0 get 8.0 added, so 5.5 is reported as 13.5.
                        if (inFat < 8.0f) {
                            inFat = inFat + 8.0f;
                        }
                        float muscleWeight = evaluationResult.getMuscleWeight();
                        parseResult.put("inFat", inFat);
                        parseResult.put("water", evaluationResult.getWaterWeight());
                        parseResult.put("muscle", muscleWeight);
                        parseResult.put("bmr", evaluationResult.getBmr());
                        parseResult.put("bmi", evaluationResult.getBmi());
                        parseResult.put("unit", "kg");

                        Logger.error(tag, "parseResult " + parseResult.toString());
                        Logger.error(tag, "mIDeviceCallback ====" + dataCallback);
                        if (dataCallback != null) {
                            // Results reach the caller through this callback, not through parse,
                            // which returns null for this device.
                            dataCallback.onParseCallback(0, parseResult.toString(), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.info(tag, "测试失败，请重试");
                }
                // Runs after every result frame, decoded or not, so the link, receivers and
                // binding are released and the next connect must reacquire them.
                closeBluetoothGatt();
            }
        }
    }

    @Override
    public String parse(int type, String data) {
        return null;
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
    public void scanBluetooth(ScanCallback2 scanCallback, long duration) {
        this.scanCallback = scanCallback;
        acquireService();
        setScanning(true);
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);

        // Receivers compare against macAddress and IBle connects to it, so the mac must be set
        // through here before connectDevice.
        this.macAddress = deviceMac;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        // The scan receiver reads this field, so changing the name changes which devices
        // scanResults accepts.
        this.deviceName = deviceName;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] data) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {
        this.dataCallback = dataCallback;
    }
}
