/*
 * Adapts the shared WatchManager instance to the BaseBluetoothDevice interface for scanning and
 * connecting to watches. The constructor gets the manager from the application context and
 * registers a Bluetooth on/off listener that only logs. scanBluetooth filters advertised names and
 * collects matches into the inherited scanResults map, reporting the whole map on each match and
 * again when the search ends. connectDevice needs the MAC to be set first through setDevice or
 * setDeviceMac; it registers a status listener for that MAC and maps the connect result onto the
 * ConnectCallback. The data methods only record the delegate in deviceCallback, and parse always
 * returns null.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.f.a.j;
import com.evmero.protocol.WatchManager;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.HashMap;
import java.util.Map;

public class EvmeroLinkDevice extends BaseBluetoothDevice {

    private final String TAG = EvmeroLinkDevice.class.getSimpleName();
    private Context context;
    /**
     * Kept in step with the base class through the overriding setters; connectDevice reads
     * deviceMac, so it must be set before connecting.
     */
    private String deviceName = "";
    private String deviceMac = "";
    private WatchManager manager;
    /**
     * Set by connectDevice and read by connectStatusListener when a disconnect is reported.
     */
    private ConnectCallback connectListener;
    private ScanCallback2 scanListener;


    public EvmeroLinkDevice(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public EvmeroLinkDevice(Context context, DeviceConfig config) {
        super(context, config);
        this.context = context;

        // Field initializers have already run after super(...), so these calls pass the initial
        // field values to the base class through the overriding setters.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        manager = WatchManager.getMangerInstance(context.getApplicationContext());
        com.evmero.protocol.util.LogUtil.setDebug(true);
        // bluetoothStateListener is set by a field initializer, so it is already non-null when
        // this registration runs.
        registerStateListener();

    }

    private void registerStateListener() {
        manager.registerBluetoothStateListener(bluetoothStateListener);
    }

    private final com.evmero.protocol.c.a.BluetoothStateListener bluetoothStateListener = new com.evmero.protocol.c.a.BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            j.t(TAG).i("open=" + openOrClosed);
        }
    };

    private final com.evmero.protocol.c.a.ConnectStatusListener connectStatusListener = new com.evmero.protocol.c.a.ConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // A status of 16 is treated as connected and only logged. A status of 32 is treated as
            // disconnected and reported to the connect caller as a failure with a null argument.
            // Any other status is ignored.
            if (status == 16) {
                j.t(TAG).i("STATUS_CONNECTED");
            } else if (status == 32) {
                j.t(TAG).i("STATUS_DISCONNECTED");
                connectListener.onConnectFailure(null);
            }
        }
    };

    @Override
    public void onServicesDiscovered(DataCallback mDelegate) {
        // Each of these delegate methods only stores the callback in the inherited deviceCallback
        // field; no GATT operation is issued here.
        deviceCallback = mDelegate;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback mDelegate) {
        deviceCallback = mDelegate;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback mDelegate, byte[] data) {
        deviceCallback = mDelegate;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback mDelegate) {
        deviceCallback = mDelegate;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback mDelegate) {
        deviceCallback = mDelegate;
    }

    @Override
    public void writeDataToDescriptor(DataCallback mDelegate, byte[] data) {
        deviceCallback = mDelegate;
    }

    @Override
    public void readDataFromDescriptor(DataCallback mDelegate) {
        deviceCallback = mDelegate;
    }

    @Override
    public void closeBluetoothGatt() {
        // Only delegates to the base class; no disconnect is requested from WatchManager here.
        super.closeBluetoothGatt();
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.deviceMac = deviceMac;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void setDevice(String name, String mac) {
        // The base class is updated first, then the overriding setters store the same values
        // again, so the base and local copies agree.
        super.setDevice(name, mac);
        Logger.e(TAG, "deviceName   " + name);
        Logger.e(TAG, "deviceMac  " + mac);
        setDeviceName(name);
        setDeviceMac(mac);
    }

    @TargetApi(18)
    @Override
    public void scanBluetooth(final ScanCallback2 callback, long scanTime) {
        scanListener = callback;
        // Results of an earlier scan are dropped before the new search starts.
        scanResults.clear();

        // 扫描蓝牙
        WatchManager manger = WatchManager.getMangerInstance(context.getApplicationContext());
        manger.startScanDevice(new com.inuker.bluetooth.library.search.response.SearchResponse() {
            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFounded(SearchResult device) {

                String macName = device.getName();

                boolean contains = false;
                // Devices with no name are skipped. A name matches when it contains any of the
                // four substrings anywhere, e.g. "XB305" matches through "B30".
                if (macName != null) {
                    contains = macName.contains("B16") || macName.contains("B15") || macName.contains("B30") || macName.contains("W30");
                }

                if (contains) {
                    String name = device.getName();
                    String mac = device.getAddress();

                    // Each entry holds a null device plus the name and mac, keyed by name:mac;
                    // e.g. name "B16" and mac "AA:BB" give the key "B16:AA:BB". A repeat advert of
                    // the same pair keeps the first entry but still triggers a callback with the
                    // full map.
                    HashMap<String, Object> map = new HashMap();
                    map.put("device", null);
                    map.put("name", name);
                    map.put("mac", mac);

                    if (!scanResults.containsKey(name+":"+mac)) {
                        scanResults.put(name+":"+mac,map);
                    }
                    if (callback != null) {
                        callback.onScanResult(scanResults);
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                // The full map, which may be empty, is reported again when the search stops or is
                // canceled, so the caller gets a final list either way.
                if (callback != null) {
                    callback.onScanResult(scanResults);
                }

            }

            @Override
            public void onSearchCanceled() {
                if (callback != null) {
                    callback.onScanResult(scanResults);
                }
            }
        });
    }

    @Override
    public void connectDevice(final ConnectCallback callback, ScanCallback2 scanCallback, Activity activity, View view) {
        connectListener = callback;
        scanListener = scanCallback;

        // Registered before connecting, so a drop reported for this MAC reaches connectListener.
        manager.registerConnectStatusListener(deviceMac, connectStatusListener);

        manager.connectDevice(deviceMac, new com.evmero.protocol.c.a.ConnectResponse() { //连接设备
            @Override
            public void connectState(int code, BleGattProfile profile, boolean isoadModel) {
                Logger.i(TAG, "i====" + code);
                Logger.i(TAG, "bleGattProfile====" + profile);
                Logger.i(TAG, "b====" + isoadModel);
                // Any nonzero code is a failure. On success the caller first gets onConnectSuccess
                // and then onServicesDiscovered, both with null and the fixed codes shown.
                if (code == 0) {// 0 表示连接成功

                    callback.onConnectSuccess(null, 2);
                    callback.onServicesDiscovered(null, 3);

                } else {
                    j.t(TAG).i("连接失败");
                    callback.onConnectFailure(null);
                }
            }
        }, new com.evmero.protocol.c.a.NotifyResponse() {
            @Override
            public void notifyState(int state) {
                Logger.i(TAG, "notifyState====" + state);
            }
        });

    }


    @Override
    public String parse(int characteristic, String data) {
        // Always null; this class does no parsing of raw characteristic data.
        return null;
    }

}
