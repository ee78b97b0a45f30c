/*
 * Drives a thermometer through a vendor connector SDK instead of the base class's GATT calls.
 * scanBluetooth clears the found-device map and posts a timeout that stops the scan and reports
 * the map; the whole map is also reported again after each sighting. connectDevice needs a MAC: it
 * gets the SDK connector for that address, forwards connection events to the ConnectCallback, and
 * passes non-zero temperatures as JSON to the stored DataCallback. The GATT-style methods only
 * store that DataCallback, and closeBluetoothGatt cancels a pending scan timeout and disconnects.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.torvolio.temp.connector.bean.DeviceBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureDevice2 extends BaseBluetoothDevice {
    private String deviceName = "";

    /**
     * Keyed by mac + ":" + mac, so repeated sightings of one address replace a single entry. Each
     * entry has device set to null, and both name and mac set to the address. The scan listener
     * receives this same map instance each time.
     */
    protected final HashMap<String, HashMap<String, Object>> foundDevices = new HashMap<>();

    public TemperatureDevice2(Context context) {
        this(context, null);
    }

    public TemperatureDevice2(Context context, DeviceConfig config) {
        super(context, config);
        // ctx must be set before initSdk, which reads it.
        ctx = context;
        setDeviceName(deviceName);
        // deviceMac has no initializer, so this passes null. Until setDeviceMac is called with an
        // address, connectDevice returns without connecting.
        setDeviceMac(deviceMac);
        initSdk();

    }

    // Scans for the given time, then stops and reports the devices found
    private void startScan(long timeout) {
        foundDevices.clear();
        // Cancelling an earlier timeout keeps a previous scan's timer from stopping or reporting
        // this scan early.
        if (scanTimeout != null) handler.removeCallbacks(scanTimeout);
        // The Thread is only used as a Runnable: it is posted to handler and never started, so run
        // executes on handler's looper.
        scanTimeout = new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that closeBluetoothGatt sees no pending scan and does not stop
                // it again.
                scanTimeout = null;
                com.torvolio.temp.connector.a.TempScanner.stopScan();
                if (scanListener == null) return;
                scanListener.onScanResult(foundDevices);
            }

        });
        // timeout is the postDelayed delay in milliseconds; with 0 the stop step runs at the next
        // turn of the looper.
        handler.postDelayed(scanTimeout, timeout);
        com.torvolio.temp.connector.a.TempScanner.scanDevice(new com.torvolio.temp.connector.a.b.TempScanListener() {
            @Override
            public void onDeviceFound(DeviceBean deviceBean) {
                Logger.error(tag, deviceBean.getDeviceType() + "----" + deviceBean.getMacaddress());

                HashMap<String, Object> device = new HashMap<>();
                device.put("device", null);
                device.put("name", deviceBean.getMacaddress());
                device.put("mac", deviceBean.getMacaddress());
                foundDevices.put(deviceBean.getMacaddress() + ":" + deviceBean.getMacaddress(), device);

                if (scanListener == null) return;
                // After every sighting the listener gets the whole map, not just the new device,
                // and it gets the map once more when the timeout fires.
                scanListener.onScanResult(foundDevices);

            }
        });
    }

    private com.torvolio.temp.connector.TempConnector connector;
    private Context ctx;
    private Runnable scanTimeout;

    private void initSdk() {
        com.torvolio.temp.connector.TempConnector.init(ctx.getApplicationContext());
    }


    private void connect() {

        // A connector is fetched for deviceMac on every connect, and the field keeps the latest
        // one for disconnect and onDisconnect.
        connector = com.torvolio.temp.connector.TempConnector.getInstance(deviceMac);
        com.torvolio.temp.connector.callback.ConnectionListener codeListener = new com.torvolio.temp.connector.callback.ConnectionListener() {

            @Override
            public void onDisconnect() {
                // connectListener is the one stored by connectDevice just before connect runs. A
                // disconnect is reported as a failure, and the data listeners are then removed
                // from the connector.
                connectListener.onConnectFailure(null);
                connector.removeAllDataListener();
            }

            @Override
            public void onConnectSuccess() {
                // Success is followed at once by services-discovered, so the caller moves on
                // without any GATT discovery.
                connectListener.onConnectSuccess(null, 2);
                connectListener.onServicesDiscovered(null, 3);
            }

            @Override
            public void onConnectFaild() {
                connectListener.onConnectFailure(null);
            }
        };
        com.torvolio.temp.connector.callback.ErrorListener errorListener = new com.torvolio.temp.connector.callback.ErrorListener() {
            @Override
            public void receiveCharge(boolean charge) {

            }

            @Override
            public void receiveSerial(String serial) {

            }

            @Override
            public void receiveCurrentTemp(float temp) {
                // Only a non-zero temperature is passed on
                if (temp != 0) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("deviceType", 5);
                        // Example: 36.5 gives {"deviceType":5,"temperature":"36.5"}; the value is
                        // a string, not a number.
                        json.put("temperature", String.valueOf(temp));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (null != dataListener) {
                        dataListener.onParseCallback(0, json.toString(), true);
                    }
                }

                Log.w(tag, "receiveCurrentTemp: " + "当前温度:" + temp);

            }

            @Override
            public void receiveHardVersion(String hard) {

            }

            @Override
            public void receiveBattery(Integer battery) {

            }


        };
        connector.connect(codeListener, errorListener);
    }


    private void disconnect() {
        if (null != connector) {
            connector.disConnect();
        }
    }

    private ScanCallback2 scanListener;

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // Only a scan still waiting on its timeout is stopped here, and the scan listener gets no
        // final report on this path.
        if (scanTimeout != null) {
            handler.removeCallbacks(scanTimeout);
            scanTimeout = null;
            com.torvolio.temp.connector.a.TempScanner.stopScan();
        }
        disconnect();
    }

    private ConnectCallback connectListener;

    @Override
    public void connectDevice(ConnectCallback connect, ScanCallback2 scan, Activity context, View progressView) {
        connectListener = connect;
        scanListener = scan;

        // With no MAC there is no connection attempt and no callback, so the caller hears nothing
        // back.
        if (TextUtils.isEmpty(deviceMac))
            return;

        connect();
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        // This method and the other GATT-style overrides only store the callback that
        // receiveCurrentTemp reports to.
        dataListener = dataCallback;

    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        dataListener = dataCallback;
    }

    private DataCallback dataListener;

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        dataListener = dataCallback;
    }


    @Override
    public String parse(int UUID_TYPE, String address) {
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        dataListener = dataCallback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        dataListener = dataCallback;
    }

    /**
     * Created on the thread that builds this object, so that thread needs a looper; the scan
     * timeout runs on it.
     */
    public Handler handler = new Handler();

    @Override
    public void scanBluetooth(ScanCallback2 scanCallback, long timeout) {
        scanListener = scanCallback;
        Logger.error(tag, "===scanBluetooth===");

        startScan(timeout);
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        // This local copy is the one that connectDevice checks and connect passes to the SDK.
        this.deviceMac = deviceMac;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    private String deviceMac;

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] data) {
        dataListener = dataCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {
        dataListener = dataCallback;
    }
}
