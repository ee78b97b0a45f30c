/*
 * Turns a thermometer's BLE advertisements into temperature readings without opening a GATT
 * connection. connectDevice stores the connect listener and starts a scan. The scan callback waits
 * for the address set through setDeviceMac and reports connect and service discovery to that
 * listener on the first match. It then decodes two bytes of each matching advertisement into a
 * JSON reading for the DataCallback most recently passed to any of the discovery, read, write or
 * enable methods. closeBluetoothGatt stops the scan and clears the connected flag, so a later scan
 * reports the connection again.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;
import cn.jalvovio.core.lib.bluetooth.scan.TimedLeScanCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ThermometerDevice extends BaseBluetoothDevice {
    private static final String thermometerServiceUuid = "000056ef-0000-1000-8000-00805f9b34fb";
    private static final String thermometerCharacteristicUuid = "000034e2-0000-1000-8000-00805f9b34fb";

    private String defaultName = "hibaby";
    private String deviceMac7 = "";

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set by the first matching advertisement and cleared by closeBluetoothGatt; it keeps the
     * connect and discovery callbacks to one call per connection.
     */
    private boolean connected;
    private ConnectCallback connectListener;

    private void startScan() {
        bleClient = getBleClient();
        if (isConnected()) {
            return;
        }
        if (bleClient != null) {
            bleClient.startLeScan(scanCallback);
        }
    }

    private TimedLeScanCallback scanCallback = new TimedLeScanCallback(1200000) {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String address = device.getAddress();
            if (!TextUtils.isEmpty(address)) {
                // The comparison is exact and case-sensitive, so the stored MAC must be in the
                // same form as BluetoothDevice.getAddress returns. With the default empty MAC no
                // device ever matches.
                if (address.equals(deviceMac7)) {
                    // Only fires while connected is false, so repeated advertisements from the
                    // same device don't repeat these two calls.
                    if (!connected && connectListener != null) {
                        connectListener.onConnectSuccess(null, 2);
                        connectListener.onServicesDiscovered(null, 3);
                    }
                    connected = true;
                    Logger.debug(tag, "scanRecord: " + bytesToHexString(scanRecord));
                    String[] scanTxt = bytesToHexString(scanRecord).split(" ");
                    // Tokens 24 and 25 are read below, so a record that splits into fewer than 26
                    // tokens is dropped without a reading.
                    if (scanTxt.length < 26) {
                        return;
                    }
                    int temperatureInt;
                    try {
                        // The two bytes are read big-endian: tokens 0E and 74 give 0x0E74 = 3700.
                        temperatureInt = Integer.parseInt(scanTxt[24] + scanTxt[25], 16);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    Logger.debug(tag, "temperatureInt: " + temperatureInt);
                    JSONObject objString = new JSONObject();
                    // Raw values under 2000 are raised to 2000, so the lowest temperature ever
                    // reported is 20.0.
                    temperatureInt = temperatureInt < 2000 ? 2000 : temperatureInt;
                    // Locale.US keeps the decimal separator a dot whatever the device locale; 3700
                    // / 100 formats as 37.0.
                    DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                    String temperature = df.format(((float) temperatureInt) / 100);
                    try {
                        objString.put("deviceType", 5);
                        objString.put("temperature", "" + temperature);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // With no callback stored yet, the reading is built and then dropped.
                    if (deviceCallback != null) {
                        deviceCallback.onParseCallback(0, objString.toString(), true);
                    }
                }
            }
        }

        @Override
        public void onScanTimeout() {
            Logger.debug(tag, deviceMac7 + " ：扫描时间结束... " + thermometerCharacteristicUuid);
        }
    };

    @Override
    public void closeBluetoothGatt() {
        connected = false;
        // Stopping the scan ends the readings, and the listener hears onConnectFailure even on a
        // deliberate close.
        getBleClient().stopScan(scanCallback);
        if (connectListener != null) {
            connectListener.onConnectFailure(null);
        }
    }

    @Override
    public void connectDevice(ConnectCallback callback, ScanCallback2 scanCallback, Activity activity, View view) {
        // Only the connect listener is kept; the scan callback, activity and view arguments are
        // not used here.
        this.connectListener = callback;
        Log.i(tag, "deviceMac=" + deviceMac7);
        startScan();
    }

    public ThermometerDevice(Context context) {
        this(context, null);
    }

    public ThermometerDevice(Context context, DeviceConfig deviceConfig) {
        // Seeds the base class with the default name and the empty MAC; a real MAC must arrive
        // through setDevice or setDeviceMac before the scan can match anything.
        super(context, deviceConfig);
        setDeviceName(defaultName);
        setDeviceMac(deviceMac7);
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        // Each of these methods only stores the callback, so whichever was called last receives
        // the readings from the scan.
        deviceCallback = callback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        deviceCallback = callback;
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        deviceCallback = callback;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
        deviceCallback = callback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
        deviceCallback = callback;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] values) {
        deviceCallback = callback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] values) {
        deviceCallback = callback;
    }

    @Override
    public String parse(int type, String result) {


        return "";
    }

    @Override
    public void setDevice(String deviceName, String mac) {
        super.setDevice(deviceName, mac);
        Logger.error(tag, "deviceName   " + deviceName);
        setDeviceName(deviceName);
        setDeviceMac(mac);
    }


    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        defaultName = deviceName;
    }


    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        // Keeps a local copy because the scan callback compares addresses against this field.
        deviceMac7 = deviceMac;

    }

}
