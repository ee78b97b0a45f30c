/*
 * Drives a blood pressure meter through a vendor SDK singleton that does its own connecting and
 * measuring, with this object registered as its status, exception and measurement listener.
 * Scanning and connecting share retryConnect, a chain of main-looper posts that calls beginConnect
 * and then checks connected. scanState lets stopScanBluetooth or connectDevice end a scan chain.
 * onConnectStatusChanged is where a link is recognised: it sets connected and then either reports
 * the device id to the scan listener, or, for the configured MAC, cancels pending posts, reports
 * success and starts a measurement. Results reach the stored DataCallback as JSON from
 * onResultDataChanged; parse and the GATT-style methods do no Bluetooth work.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.mhealth37.open.sdk.MhealthApplication;
import com.mhealth37.open.sdk.bluetooth.BluetoothConnector;
import com.mhealth37.open.sdk.bluetooth.ConnectStatus;
import com.mhealth37.open.sdk.bluetooth.MeasureException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Mhealth37BloodPressureDevice extends BaseBluetoothDevice implements
    BluetoothConnector.ConnectStatusListener,
    BluetoothConnector.ExceptionListener,
    BluetoothConnector.MeasureDataListener{
    private final String logTag = Mhealth37BloodPressureDevice.class.getSimpleName();
    private String deviceName = "";
    /**
     * Local copies kept by the setter overrides below. deviceMac decides in onConnectStatusChanged
     * whether a prepared device is reported as a scan hit (when empty) or treated as the
     * connection target (when equal to the device id).
     */
    private String deviceMac = "";

    /**
     * 0 when idle, 1 while scanBluetooth's retry chain runs, 2 after connectDevice. Mode-1 posts
     * return early unless it is still 1.
     */
    private int scanState = 0;

    public Mhealth37BloodPressureDevice(Context context) {
        this(context, null);
    }

    public Mhealth37BloodPressureDevice(Context context, DeviceConfig config) {
        super(context, config);

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        // The SDK instance is fetched and the listeners registered again in retryConnect and
        // connectDevice before each use.
        sdk = MhealthApplication.getInstance(context);
        sdk.registerListeners(this, this, this);
    }

    /**
     * Empty body, so the base class's close step is not run and the SDK link is left as it is.
     */
    @Override
    public void closeBluetoothGatt() {
    }
    /**
     * Every delayed step here is posted to this main-looper handler, so
     * removeCallbacksAndMessages(null) in onConnectStatusChanged cancels all pending retries and
     * the connectDevice check at once.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler handler = new Handler();
    /**
     * Set on STATUS_MEASURE_PREPARED and cleared on STATUS_DISCONNECTED.
     */
    private boolean connected = false;
    private ScanCallback2 scanListener;
    private ConnectCallback connectListener;

    // mode 1: scanning, mode 2: connecting
    private void retryConnect(final int attempt, final int mode) {
        Logger.error(logTag, "scane37bp " + attempt);
        sdk = MhealthApplication.getInstance(context);
        sdk.registerListeners(this, this, this);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A scan chain stops quietly once scanState has left 1, whether stopScanBluetooth
                // reset it to 0 or connectDevice set it to 2.
                if (mode == 1 && scanState != 1) return;
                sdk.beginConnect();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mode == 1 && scanState != 1) return;
                        if (!isConnected() && attempt < 4) {
                            retryConnect(attempt + 1, mode);
                        } else if (!isConnected() && attempt >= 4) {
                            // No connection after the last attempt
                            if (mode == 1 && scanListener != null) {
                                // The inherited scanResults is handed over as is. Hits found
                                // during the scan were already sent one by one through
                                // onScanResultId.
                                scanListener.onScanResult(scanResults);
                            } else if(mode == 2 && connectListener != null){
                                connectListener.onConnectFailure(null);
                            }
                        }
                    }
                }, 5000);
            }
        }, 3000);

    }

    @Override
    public void connectDevice(final ConnectCallback callback, ScanCallback2 scanCallback, Activity context, View progressView) {
        // Setting 2 ends any scan chain still pending, because its mode-1 checks need the value 1.
        scanState = 2;
        Logger.error(logTag, "connectDevice bod ");
        this.connectListener = callback;
        this.scanListener = scanCallback;

        sdk = MhealthApplication.getInstance(this.context);
        sdk.registerListeners(this, this, this);

        // The 2 s wait lets a link the SDK has already prepared show up in connected. If it has,
        // success is reported here and measuring starts at once; otherwise a mode-2 retry chain
        // begins from attempt 0.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    if (callback != null) {
                        callback.onConnectSuccess(null, 2);
                        callback.onServicesDiscovered(null, 3);
                    }

                    sdk.beginMeasure();
                } else {
                    retryConnect(0,2);
                }
            }
        }, 2000);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        // This method and the other GATT-style overrides only store the callback that
        // onResultDataChanged reports to.
        deviceCallback = dataCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        deviceCallback = dataCallback;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onConnectStatusChanged(ConnectStatus connectStatus, String deviceId) {
        // STATUS_MEASURE_PREPARED and STATUS_DISCONNECTED are acted on, and every status is logged.
        switch (connectStatus) {
            case STATUS_DISCONNECTED:
                connected = false;
                break;
            case STATUS_MEASURE_PREPARED:
                Logger.debug("Bluetooth37Service", "---已经成功连接可以测量！---" + deviceId);
                connected = true;
                // Example: with deviceMac empty, a prepared device with id X reaches the scan
                // listener as {"id": X}. With deviceMac equal to X, success is reported. With any
                // other id only connected changes, which still ends a retry chain without a
                // report.
                if (TextUtils.isEmpty(deviceMac)) {
                    HashMap<String, Object> results = new HashMap<>();
                    results.put("id", deviceId);

                    if(scanListener !=null) scanListener.onScanResultId(results);
                } else if (deviceMac.equals(deviceId)) {
                    // Cancelling first keeps a pending retry, or the 2 s check in connectDevice,
                    // from reporting success a second time.
                    mainHandler.removeCallbacksAndMessages(null);
                    if (connectListener != null) {
                        connectListener.onConnectSuccess(null, 2);
                        connectListener.onServicesDiscovered(null, 3);
                    }

                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sdk.beginMeasure();
                        }
                    }, 1000);
                }
                break;
        }

        Logger.debug("Bluetooth37Service", "---连接状态！---" + connectStatus.toString());
    }

    @Override
    public void onExceptionOcurred(MeasureException e) {

    }

    @Override
    public void onProcessDataChanged(int pressure, int heart) {

    }

    @Override
    public void onResultDataChanged(int gaoya, int diya, int xinlv) {
        HashMap<String, Object> results = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("deviceType", 3);
            json.put("gaoya", gaoya);
            json.put("diya", diya);
            json.put("xinlv", xinlv);

            Logger.error(logTag, "onResultDataChanged " + json.toString());
            // Keys gaoya, diya and xinlv carry the three values exactly as the SDK passes them,
            // and the JSON is sent with code 0 and true.
            if(deviceCallback != null) deviceCallback.onParseCallback(0, json.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private MhealthApplication sdk;

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        deviceCallback = dataCallback;
    }

    @Override
    public String parse(int UUID_TYPE, String address) {

        // Readings do not pass through parse for this device; they arrive in onResultDataChanged.
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        deviceCallback = dataCallback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        deviceCallback = dataCallback;
    }

    @Override
    public void scanBluetooth(ScanCallback2 scanCallback, long timeout) {
        // The scan is retryConnect in mode 1. It ends after the fifth attempt or when scanState
        // changes, and hits are reported by onConnectStatusChanged.
        scanListener = scanCallback;
        scanState = 1;
        Logger.error(logTag, "scanBluetooth");

        retryConnect(0,1);
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        // super.setDevice is followed by the two overrides so that the local deviceName and
        // deviceMac copies are refreshed as well.
        super.setDevice(deviceName, deviceMac);

        Logger.error(logTag, "deviceName   " + deviceName);
        Logger.error(logTag, "deviceMac  " + deviceMac);

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        // This copy, not the base class's, is what onConnectStatusChanged compares with the device
        // id.
        this.deviceMac = deviceMac;

    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void stopScanBluetooth() {
        // Only scanState is reset. A scan retry loop that was already posted sees it and stops.
        scanState = 0;
        Logger.error(logTag, "stopScanBluetooth 1 ");
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] data) {
        deviceCallback = dataCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {
        deviceCallback = dataCallback;
    }
}
