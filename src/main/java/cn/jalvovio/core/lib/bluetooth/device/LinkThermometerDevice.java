/*
 * Drives a Linktop thermometer through the vendor LtThermometerApi singleton rather than a GATT
 * connection. connectDevice starts a temperature scan and at once reports both success and service
 * discovery. Each scan result whose MAC matches the configured one becomes JSON (deviceType 5,
 * temperature with one decimal) for the stored deviceCallback. The characteristic, descriptor and
 * discovery methods only record that callback, and parse returns null, because readings come only
 * from onScanResult. The setter overrides mirror name and MAC into local fields so the scan
 * callback can filter on them, and scanState decides whether onScanEnd passes results to the
 * ScanCallback2 listener.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.linktop.bleutil.LtThermometerApi;
import com.linktop.bleutil.intf.OnScanLeDeviceCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkThermometerDevice extends BaseBleDevice {

    private String deviceName = "LinkTC";
    private String deviceMac11 = "";

    private ScanCallback2 scanResultListener;
    private boolean connected;
    /**
     * Set to 0 by stopScanBluetooth and to 2 by connectDevice. onScanEnd forwards results only
     * when the state is nonzero and either no MAC is set or the state is 1.
     */
    private int scanState = 0;

    public LinkThermometerDevice(Context c) {
        this(c, null);
    }

    public LinkThermometerDevice(Context c, DeviceConfig cfg) {
        super(c, cfg);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac11);
        //设备单例对象获取
        thermometerApi = LtThermometerApi.getInstance(c);
    }

    /**
     * 关闭蓝牙
     */
    @Override
    public void closeBluetoothGatt() {
        //断开蓝牙连接
        if (null != thermometerApi) {
            // Only the vendor scan is stopped; super.closeBluetoothGatt is not called. The last
            // ConnectCallback is told of a failure, with ConnectException(null, 0), on every
            // close.
            thermometerApi.stopScanLeDevice();
            connected = false;
            if (null != connectCallback) {
                connectCallback.onConnectFailure(new ConnectException(null, 0));
            }
        }
    }

    private ConnectCallback connectCallback;

    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanResultListener, Activity activ, View thermometerView) {
        scanState = 2;
        Logger.error(tag, "connectDevice bod ");
        this.connectCallback = connectCallback;
        this.scanResultListener = scanResultListener;

        //开始搜索Link温度
        if (TextUtils.isEmpty(deviceMac11) || !deviceName.contains("LinkTC"))
            return;
        thermometerApi.scanTemperature(leScanCallback);
        // The connection is reported as made, with codes 2 and 3, as soon as the scan starts and
        // before any device has been seen; isConnected returns this flag.
        connected = true;
        connectCallback.onConnectSuccess(null, 2);
        connectCallback.onServicesDiscovered(null, 3);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public String parse(int requestCode, String hexStr) {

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

    @Override
    public void setDevice(String name, String mac) {
        super.setDevice(name, mac);
        Logger.error(tag, "deviceName   " + name);
        Logger.error(tag, "deviceMac  " + mac);
        // Calling the overridden setters here updates deviceName and deviceMac11, the local copies
        // that connectDevice and onScanResult read.
        setDeviceName(name);
        setDeviceMac(mac);
    }

    /**
     * 设置设备的蓝牙地址
     */
    @Override
    public void setDeviceMac(String mac) {
        super.setDeviceMac(mac);
        this.deviceMac11 = mac;
    }

    /**
     * 设置设备的名称
     */
    @Override
    public void setDeviceName(String name) {
        super.setDeviceName(name);
        this.deviceName = name;
    }


    @Override
    public void stopScanBluetooth() {
        scanState = 0;
        Logger.error(tag, "stopScanBluetooth 1 ");
        if (null != thermometerApi)
            thermometerApi.stopScanLeDevice();
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] bytes) {
        this.deviceCallback = dataCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] bytes) {
        this.deviceCallback = dataCallback;
    }


    OnScanLeDeviceCallback leScanCallback = new OnScanLeDeviceCallback() {
        @Override
        public void onScanEnd() {
            Logger.error(tag, "onScanEnd " + scanResultListener);

            if (null == scanResultListener)
                return;
            Logger.error(tag, "onScanEnd  1");
            Logger.error(tag, "onScanEnd  2");

            if (scanState == 0) {
                Logger.error(tag, "onScanEnd  3");
                return;
            }

            // With a MAC set, which connectDevice requires before scanning, and scanState at 2,
            // results are only logged. Just scanState 1 or an empty MAC passes scanResults to the
            // listener.
            if (!TextUtils.isEmpty(deviceMac11) && scanState != 1) {
                Logger.error(tag, "onScanEnd  5");
            } else {
                Logger.error(tag, "onScanEnd  4");
                scanResultListener.onScanResult(scanResults);
            }
        }

        @Override
        public void onScanResult(String name, String mac, int temperature, int voltage) {
            Logger.error(tag, "onScanResult ");
            // Results with no name, or from any MAC other than the configured one, are ignored, so
            // only the chosen device reports readings.
            if (TextUtils.isEmpty(name))
                return;
            if (!deviceMac11.equals(mac))
                return;
            JSONObject jsonObject = new JSONObject();

            // The raw value is clamped to at least 3200 and then divided by 100, so 3657 formats
            // as "36.6" and 2890 becomes "32.0". Locale.US keeps the decimal separator a dot
            // whatever the phone's locale is.
            float temp = temperature;
            if (temp < 3200) {
                temp = 3200;
            }
            String temperatureStr = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(temp / 100f);

            try {
                jsonObject.put("deviceType", 5);
                jsonObject.put("temperature", (temperatureStr + ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.error(tag, "tem=============== " + temperatureStr);
            if (null != deviceCallback)
                deviceCallback.onParseCallback(0, jsonObject.toString(), true);

        }
    };

    private LtThermometerApi thermometerApi;

}
