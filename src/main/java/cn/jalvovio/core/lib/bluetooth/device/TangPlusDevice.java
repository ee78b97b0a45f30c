/*
 * Adapts a glucose meter reached through DiebetesPlusService to the BaseBleDevice methods that the
 * rest of the bluetooth layer calls. Scanning and connecting each start a background thread. That
 * thread initialises the service with the context and takes a DiebetesPlus handle from
 * service.scan(). A scan reports the handle's MAC to the ScanCallback2. A connect reports success
 * to the ConnectCallback, reads the stored records and passes the first one on as a JSON string.
 * The enable, read and write overrides only record the DataCallback, which must be set before the
 * connect thread reaches its read step for a reading to be delivered.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.a91jkys.diebetes.DiebetesPlus;
import com.a91jkys.diebetes.DiebetesPlusData;
import com.a91jkys.diebetes.DiebetesPlusException;
import com.a91jkys.diebetes.DiebetesPlusService;
import com.a91jkys.diebetes.ExampleListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TangPlusDevice extends BaseBleDevice {

    /**
     * Created once in the constructor and reused by every scan and connect; the close calls close
     * it but never null it.
     */
    private DiebetesPlusService service;
    /**
     * Replaced by each successful service.scan(); it is null until the first scan completes.
     */
    private DiebetesPlus tangPlus;

    private ConnectCallback connectCallback;
    private ScanCallback2 scanCallback;
    private DataCallback dataCallback;

    /**
     * Volatile because the worker threads write it while isConnected reads it on the caller's
     * thread.
     */
    private volatile boolean connected = false;

    private String deviceName = "TANGPLUS_CODE";
    private String deviceMac = "";


    private int state= 0;

    public TangPlusDevice(Context context) {
        this(context, null);
    }

    /**
     * The setters called here are this class's overrides, so the default name and empty MAC reach
     * both the base class and the local fields.
     */
    public TangPlusDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        service = new DiebetesPlusService();
    }

    @Override
    public void closeBluetoothGatt() {
        connected = false;
        // Any registered connect callback hears an explicit close as a connect failure, with a
        // ConnectException built from null and 0.
        if (service != null) {
            service.close();
            if (connectCallback!=null){
                Logger.i(tag,"closeBluetoothGatt  onConnectFailure=======");
                connectCallback.onConnectFailure(new ConnectException(null,0));
            }
        }

        if (tangPlus != null) {
            tangPlus.close();
        }
    }

    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanCallback, Activity activity, View view) {
        state = 2;
        Logger.e(tag,"connectDevice bod ");
        this.connectCallback =  connectCallback;
        this.scanCallback = scanCallback;

        // The callbacks are stored before the thread starts because the thread reads them from the
        // fields.
        connectTangPlus();
    }

    public void connectTangPlus() {
        // Closes the service and handle left by an earlier scan before this thread initialises the
        // service again.
        stopScanBluetooth();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.i(tag, "connectTangPlus======");
                try {
                    service.init(context);
                    tangPlus = service.scan();

                    connected = true;
                    // Success and service discovery are reported before any record is read, so the
                    // caller sees a connection even when no reading follows.
                    connectCallback.onConnectSuccess(null, 2);
                    connectCallback.onServicesDiscovered(null, 3);

                    tangPlus.onProgress(new ExampleListener());

                    service.close();

                    // These stay empty when the meter returns null or no records, and the payload
                    // is still sent with empty glucoseValue and time.
                    String value = "";
                    String time  = "";
                    List<DiebetesPlusData> list = tangPlus.readData();
                    // only the most recent reading is reported
                    if (list!=null && list.size()>0) {
                        DiebetesPlusData data = list.get(0);
                        Logger.i(tag, "bg last value=======" + data.getValue().intValue()/100);
                        Logger.i(tag, "bg last time=======" + data.getTime().getTime());

                        // The meter gives hundredths of a mmol/L, so a raw value of 563 becomes "5.63".
                        value = data.getValue().intValue()/100.0 +"";
                        time = data.getTime().getTime()+"";
                    }

                    // The payload is only built when some DataCallback was registered through one
                    // of the setters below.
                    if (null != dataCallback) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The reading is sent as a JSON string through onParseCallback with
                            // code 0, under the keys deviceType, glucoseValue, time and needTime.
                            jsonObject.put("deviceType", 4);
                            jsonObject.put("glucoseValue",value);
                            jsonObject.put("time",time);
                            jsonObject.put("needTime",true);

                            if (null != dataCallback) {
                                dataCallback.onParseCallback(0, jsonObject.toString(), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (DiebetesPlusException e) {
                    e.printStackTrace();
                    Logger.i(tag, "DiebetesPlusException=======" + e);
                    connected = false;
                    connectCallback.onConnectFailure(null);
                }
            }

        }).start();
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public String parse(int i, String s) {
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
    public void scanBluetooth(ScanCallback2 callBack, long timeout) {
        this.scanCallback = callBack;
        // Unlike connectTangPlus, this does not close an earlier service or handle before scanning
        // again.
        scanTangPlus();
    }

    public void scanTangPlus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.i(tag, "scanBluetooth======");
                try {
                    service.init(context);
                    tangPlus = service.scan();

                    if (scanCallback != null) {
                        // The found meter is reported as a map with a single key, "id", holding
                        // its MAC.
                        HashMap map = new HashMap<>();
                        map.put("id", tangPlus.getMac());
                        scanCallback.onScanResultId(map);
                    }
                } catch (DiebetesPlusException e) {
                    e.printStackTrace();
                    // When the scan fails, the base class's scanResults list is passed to
                    // onScanResult instead of a map.
                    if (scanCallback != null) {
                        scanCallback.onScanResult(scanResults);
                    }
                }
            }

        }).start();
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        // The base class is updated first, then the values are logged and applied again through
        // the overridden setters so the local fields match.
        super.setDevice(deviceName, deviceMac);
        Logger.e(tag, "deviceName   " + deviceName);
        Logger.e(tag, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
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
    public void stopScanBluetooth() {
        // Closes both the service and the handle but leaves tangPlus and connected as they were.
        state = 0;
        Logger.e(tag,"stopScanBluetooth 1 ");
        if (service != null) {
            service.close();
        }

        if (tangPlus != null) {
            tangPlus.close();
        }
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] bytes) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] bytes) {
        this.dataCallback = dataCallback;
    }



}
