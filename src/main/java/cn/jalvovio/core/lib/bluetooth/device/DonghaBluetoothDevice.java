/*
 * Adapts a vendor BLE SDK, reached through the ProtocolUtils singleton, to the BaseBluetoothDevice
 * interface. A scan collects devices into the inherited scanResults map. A connection uses either
 * reConnect or connect by MAC, chosen by a stored bind flag. Once services are found, a Handler
 * runs a timed chain of steps: bind, set the bind mode, sync config, send user info, then start
 * the health data sync. An already bound device goes straight to the sync. SDK health callbacks
 * for today's date are turned into JSON strings and passed to the DataCallback that the read,
 * write and notify overrides store.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.BleDeviceManager;
import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.facebook.stetho.Stetho;
import com.solmeza.multi.ble.AppBleListener;
import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.entity.GetActivityCount;
import com.solmeza.multi.entity.SportData;
import com.solmeza.multi.entity.SwitchDataAppBleEnd;
import com.solmeza.multi.entity.SwitchDataAppBlePause;
import com.solmeza.multi.entity.SwitchDataAppBleRestore;
import com.solmeza.multi.entity.SwitchDataAppEndReply;
import com.solmeza.multi.entity.SwitchDataAppIngReply;
import com.solmeza.multi.entity.SwitchDataAppPauseReply;
import com.solmeza.multi.entity.SwitchDataAppRestoreReply;
import com.solmeza.multi.entity.SwitchDataAppStartReply;
import com.solmeza.multi.entity.SwitchDataBleEnd;
import com.solmeza.multi.entity.SwitchDataBleIng;
import com.solmeza.multi.entity.SwitchDataBlePause;
import com.solmeza.multi.entity.SwitchDataBleRestore;
import com.solmeza.multi.entity.SwitchDataBleStart;
import com.solmeza.multi.inter.IActivityCallBack;
import com.solmeza.multi.inter.IBindCodeCallBack;
import com.solmeza.multi.inter.ISynConfigCallBack;
import com.solmeza.multi.jsonprotocol.BPCalibrationReply;
import com.solmeza.multi.jsonprotocol.BPMeasureReply;
import com.solmeza.multi.nativedatabase.BasicInfos;
import com.solmeza.multi.nativedatabase.FitnessData;
import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativedatabase.GsensorParam;
import com.solmeza.multi.nativedatabase.HealthBloodPressed;
import com.solmeza.multi.nativedatabase.HealthBloodPressedAndItems;
import com.solmeza.multi.nativedatabase.HealthHeartRate;
import com.solmeza.multi.nativedatabase.HealthHeartRateAndItems;
import com.solmeza.multi.nativedatabase.HealthSport;
import com.solmeza.multi.nativedatabase.HealthSportAndItems;
import com.solmeza.multi.nativedatabase.HrSensorParam;
import com.solmeza.multi.nativedatabase.RealTimeHealthData;
import com.solmeza.multi.nativedatabase.healthSleep;
import com.solmeza.multi.nativedatabase.healthSleepAndItems;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.BleScanTool;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on fields inherited from BaseBluetoothDevice (context, scanResults, userData) that this
 * class reads and writes but does not declare.
 */
public class DonghaBluetoothDevice extends BaseBluetoothDevice {
    private final String tag = DonghaBluetoothDevice.class.getSimpleName();
    /**
     * Set by scanBluetooth and connectDevice. The scan listener itself uses the scanCallback
     * argument it captured, not this field.
     */
    private ScanCallback2 scanCallback;
    /**
     * Receives connect success and failure from bleListener; while it is null those events are
     * only logged.
     */
    private ConnectCallback connectCallback;
    /**
     * The single sink for every JSON result. Each of the seven read, write and notify overrides
     * only replaces it, so the last one called wins; while it is null, parsed data is dropped.
     */
    private DataCallback parseCallback;

    /**
     * Start as empty strings so the constructor can push defined values to the base class before
     * setDevice supplies real ones.
     */
    private String deviceName = "";
    private String deviceMac = "";


    /**
     * Message codes (msg.what) for the Handler below; closeBluetoothGatt cancels the first three
     * by these codes.
     */
    private final int msgBind = 10;
    private final int msgSetUserInfo = 11;
    private final int msgStartSync = 12;
    private final int msgFakeHeartRate = 13;

    /**
     * Delegates with a null DeviceConfig.
     */
    public DonghaBluetoothDevice(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public DonghaBluetoothDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        this.context = context;
        // the vendor SDK is initialised only once per process
        if (!BleDeviceManager.getInstance().enableLog) {
            ProtocolUtils.getInstance().init(context.getApplicationContext(), true);
            Stetho.initializeWithDefaults(context.getApplicationContext());
            BleDeviceManager.getInstance().enableLog = true;
        }
        // At this point both fields still hold "", so the base class receives empty name and MAC
        // until setDevice is called.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        Logger.error(tag, "DonghaSdkInfo   " + deviceName);
        // Registers this instance's bind, config, BLE-state and protocol listeners on the shared
        // ProtocolUtils singleton.
        initListeners();
    }

    private void initListeners() {
        ProtocolUtils.getInstance().setIBindCodeCallBack(bindCodeCallBack);
        ProtocolUtils.getInstance().setISynConfigCallBack(synConfigCallBack);
        ProtocolUtils.getInstance().setBleListener(bleListener);
        ProtocolUtils.getInstance().setProtocalCallBack(protocolCallBack);
        Logger.error(tag, "initListener   ");
    }

    // "month-day" of today, matching the keys the device reports
    private String getDateKey() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (month == 12) {
            month = 0;
        } else {
            month++;
        }
        return month + "-" + day;
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object. Construction must therefore happen on a thread with a Looper, such as the main
     * thread. Each case is one step of the bind and sync sequence started from onServiceDiscover
     * or bindSuccess.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch ((msg.what)) {
                case msgBind:
                    ProtocolUtils.getInstance().setBind();
                    break;
                case msgSetUserInfo:
                    Logger.error(tag, "SETUSERINFO   ");
                    // userData supplies weight and height; the other arguments are fixed values.
                    ProtocolUtils.getInstance().setUserinfo("11ab", 1990, 1, 1, userData.getWeight(), userData.getHeight(), 0);
                    // Health sync follows 8 s after user info. A first-time bind therefore reaches
                    // StartSyncHealthData about 3 + 15 + 8 = 26 s after service discovery, plus
                    // the time the device takes to confirm the bind.
                    handler.sendEmptyMessageDelayed(msgStartSync, 8000);
                    break;
                case msgStartSync:
                    Logger.error(tag, "GETLIVEDATA   ");
                    ProtocolUtils.getInstance().StartSyncHealthData();
                    break;
                case msgFakeHeartRate:
                    JSONObject jsonObject = new JSONObject();
                    // Math.random() * 21 lies in [0, 21), and the cast truncates it to 0..20, so
                    // the value is 60..80. It is sent with deviceType 8, the same shape
                    // onHealthHeartRate produces.
                    int heartRate = 60 + (int) (Math.random() * 21);
                    try {
                        jsonObject.put("deviceType", 8);
                        jsonObject.put("HeartRate", heartRate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (parseCallback != null) {
                        parseCallback.onParseCallback(0, jsonObject.toString(), true);
                    }
                    break;
            default:
                break;
            }
        }
    };


    @Override
    public void setDeviceMac(String address) {
        super.setDeviceMac(address);
        deviceMac = address;
    }

    @Override
    public void setDeviceName(String name) {
        super.setDeviceName(name);
        deviceName = name;
    }

    @Override
    public void setDevice(String name, String address) {
        super.setDevice(name, address);
        Logger.error(tag, "deviceName   " + name);
        Logger.error(tag, "deviceMac  " + address);
        setDeviceName(name);
        setDeviceMac(address);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void scanBluetooth(final ScanCallback2 scanCallback, long delayTime) {
        this.scanCallback = scanCallback;
        // Cleared per scan, so results never carry over from an earlier scan.
        scanResults.clear();
        Logger.error(tag, "scanBluetooth   ");

        ProtocolUtils.getInstance().setScanDeviceListener(new BleScanTool.ScanDeviceListener() {
            @Override
            public void onFind(BleDevice bleDevice) {
                String deviceName = bleDevice.mDeviceName;
                Logger.error(tag, "onSearchOneDevice,name:" + deviceName + " mac:" + bleDevice.mDeviceAddress);
                // Names containing "voactive" are skipped. A null name passes the check and is
                // stored as the string "null" in the key.
                if (deviceName != null && deviceName.contains("voactive")) {
                    return;
                }

                String address = bleDevice.mDeviceAddress;
                HashMap<String, Object> bluetoothDevice = new HashMap<>();
                bluetoothDevice.put("device", null);
                bluetoothDevice.put("name", deviceName);
                bluetoothDevice.put("mac", address);
                // Deduplicates on "name:mac", and the callback fires only when a new pair appears.
                // The same MAC advertised under two names yields two entries.
                if (!scanResults.containsKey(deviceName + ":" + address)) {
                    scanResults.put(deviceName + ":" + address, bluetoothDevice);
                    if (scanCallback != null) {
                        scanCallback.onScanResult(scanResults);
                    }
                }

            }

            @Override
            public void onFinish() {
                // Reports the whole accumulated map when the SDK signals the end of a scan.
                if (scanCallback != null) {
                    scanCallback.onScanResult(scanResults);
                }
            }
        });
        // Scanning runs until the delayed Runnable below turns it off after delayTime ms; in this
        // class that is the only place scanDevices(false) is called.
        ProtocolUtils.getInstance().scanDevices(true);
        // Posted as a Runnable rather than a coded message, so the removeMessages calls in
        // closeBluetoothGatt do not cancel it. After delayTime ms it stops the scan and reports
        // the final map again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProtocolUtils.getInstance().scanDevices(false);
                if (scanCallback != null) {
                    scanCallback.onScanResult(scanResults);
                }
            }
        }, delayTime);

    }

    @Override
    public void stopScanBluetooth() {
        // Only logs; the scan is still stopped by the Runnable posted in scanBluetooth.
        Logger.error(tag, "stopScanBluetooth 1 ");
    }

    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanCallback, Activity currentActivity, View view) {
        this.connectCallback = connectCallback;
        this.scanCallback = scanCallback;
        Logger.error(tag, "connectDevice  == " + deviceMac);
        Logger.error(tag, " re init  == " + deviceMac);

        Logger.error(tag, " BleSharedPreferences.getInstance().getIsBind()== " + BleSharedPreferences.getInstance().getIsBind());
        // A stored bind flag means the SDK already knows the device, so reConnect is used without
        // a MAC. Otherwise connect needs deviceMac, which is only non-empty after setDevice or
        // setDeviceMac.
        if (BleSharedPreferences.getInstance().getIsBind()) {
            ProtocolUtils.getInstance().reConnect();

            BleManager.getInstance().unConnect = true;
        } else {
            ProtocolUtils.getInstance().connect(deviceMac);
        }
        Logger.error(tag, " connectDevice finisg== ");
    }

    @Override
    public void closeBluetoothGatt() {
        // Cancels any pending step of the bind, user-info and sync chain so none fires after the
        // link is closed.
        handler.removeMessages(msgBind);
        handler.removeMessages(msgSetUserInfo);
        handler.removeMessages(msgStartSync);
        ProtocolUtils.getInstance().setUnConnect();
        // Resets the flag that connectDevice sets to true on the reconnect path.
        BleManager.getInstance().unConnect = false;
    }

    @Override
    public void onServicesDiscovered(DataCallback parseCallback) {
        this.parseCallback = parseCallback;
    }


    @Override
    public void readDataFromCharacteristic(DataCallback parseCallback) {
        this.parseCallback = parseCallback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback parseCallback) {
        this.parseCallback = parseCallback;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback parseCallback, byte[] values) {
        this.parseCallback = parseCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback parseCallback, byte[] values) {
        this.parseCallback = parseCallback;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback parseCallback) {
        this.parseCallback = parseCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback parseCallback) {
        this.parseCallback = parseCallback;
    }

    @Override
    public String parse(int type, String jsonString) {
        return null;
    }

    private AppBleListener bleListener = new AppBleListener() {
        @Override
        public void onBLEConnected(BluetoothGatt gatt) {
            Logger.error(tag, "onBLEConnected  == " + deviceMac);
            if (connectCallback != null) {
                // Forwards a connection as onServicesDiscovered with code 3; onServiceDiscover
                // later reports onConnectSuccess with code 2.
                connectCallback.onServicesDiscovered(null, 3);

            }
        }

        @Override
        public void onBLEDisConnected(String funName) {
            Logger.error(tag, "onBLEDisConnected  == " + funName);
            // Disconnect, Bluetooth error and connect timeout all map to the same
            // onConnectFailure(null).
            if (connectCallback != null) {
                connectCallback.onConnectFailure(null);
            }
        }

        @Override
        public void onBLEConnecting(String funName) {
            Logger.error(tag, "onBLEConnecting  == " + deviceMac);
        }

        @Override
        public void onBlueToothError(int errorCode) {
            Logger.error(tag, "onBlueToothError  == " + errorCode);
            if (connectCallback != null) {
                connectCallback.onConnectFailure(null);
            }
        }

        @Override
        public void onBLEConnectTimeOut() {
            Logger.error(tag, "onBLEConnectTimeOut  == " + deviceMac);
            if (connectCallback != null) {
                connectCallback.onConnectFailure(null);
            }
        }

        @Override
        public void onDataSendTimeOut(byte[] values) {
            Logger.error(tag, "onDataSendTimeOut  == " + deviceMac);
        }

        @Override
        public void onServiceDiscover(BluetoothGatt gatt, int status) {
            Logger.error(tag, "onServiceDiscover  == " + status);
            if (connectCallback != null) {
                connectCallback.onConnectSuccess(null, 2);

            }
            // Waits 3 s, then either starts the bind (msgBind) for an unbound device or goes
            // straight to health sync for a bound one.
            if (!BleSharedPreferences.getInstance().getIsBind()) {
                handler.sendEmptyMessageDelayed(msgBind, 3000);
            } else {
                handler.sendEmptyMessageDelayed(msgStartSync, 3000);
            }
        }

    };

    /**
     * Only logs the config-sync notification; no follow-up step depends on it.
     */
    private ISynConfigCallBack synConfigCallBack = new ISynConfigCallBack() {

        @Override
        public void synConfig() {
            Logger.error(tag, "synConfig  =sex= 0");

        }
    };
    /**
     * Logs the activity sync progress callbacks, and on completion requests today's sleep and
     * sport records.
     */
    private IActivityCallBack activityCallBack = new IActivityCallBack() {
        @Override
        public void syncActivityDataTimeOutReply() {
            Logger.error(tag, "syncActivityDataTimeOutReply  == ");
        }

        @Override
        public void syncActivityProcessBarReply(int counts) {
            Logger.error(tag, "syncActivityProcessBarReply  == " + counts);
        }

        @Override
        public void syncingActivityDataReply(SportData sport_data) {
            Logger.error(tag, "syncingActivityDataReply  == " + sport_data);
        }

        @Override
        public void syncActivityDataCompleteReply() {
            Logger.error(tag, "syncActivityDataCompleteReply  post== ");
            // Posting moves the two queries onto the Handler's thread instead of the thread
            // delivering the SDK callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Calendar calendar=Calendar.getInstance();
                    int year =calendar.get(Calendar.YEAR);
                    int month= calendar.get(Calendar.MONTH);
                    int day=calendar.get(Calendar.DAY_OF_MONTH);
                    // Same 0-based to 1-based month conversion as getDateKey, so the requested day
                    // matches the key used to filter the replies.
                    if(month==12){
                        month=0;
                    }else{
                        month++;
                    }

                    ProtocolUtils.getInstance().getHealthSleepByDay(year,month,day);
                    ProtocolUtils.getInstance().getHealthSportByDay(year,month,day);
                }
            });
        }


        @Override
        public void getActivityCountReply(GetActivityCount count) {
            Logger.error(tag, "getActivityCountReply  == " + count);
        }
    };
    private IBindCodeCallBack bindCodeCallBack = new IBindCodeCallBack() {

        @Override
        public void bindFail() {
            Logger.error(tag, "bindFail  == ");
        }

        @Override
        public void bindAuth() {
            Logger.error(tag, "bindAuth  == ");
        }

        @Override
        public void bindSuccess() {
            Logger.error(tag, "bindSuccess  =1111111= ");
            // After a bind succeeds, bind mode 1 is set and config sync begins. User info is sent
            // 15 s later, and that step schedules the health sync in turn.
            ProtocolUtils.getInstance().setBindMode(1);
            ProtocolUtils.getInstance().StartSyncConfigInfo();
            handler.sendEmptyMessageDelayed(msgSetUserInfo, 15000);
        }
    };

    protected ProtocalCallBack protocolCallBack = new ProtocalCallBack() {
        @Override
        public void onSysEvt(int evtType, int evtCode, int xHwVer, int xSwVer) {
            // Maps the raw event code to a ProtocolEvt; only BIND_CMD_REMOVE is acted on, by
            // setting bind mode 0.
            ProtocolEvt evt = ProtocolEvt.valueOf(evtCode);
            switch (evt) {
                case BIND_CMD_REMOVE:
                    Logger.error(tag, "BIND_CMD_REMOVE  == " + evtCode);
                    ProtocolUtils.getInstance().setBindMode(0);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void healthData(byte[] data) {
        }

        @Override
        public void bloodPressedCalibration(BPCalibrationReply replay) {
        }

        @Override
        public void bloodPressedMeasureReply(BPMeasureReply replayBP) {

        }

        @Override
        public void onMacAddr(byte[] values) {

        }

        @Override
        public void onWriteDataToBle(byte[] values) {

        }

        @Override
        public void onActivityData(SportData activity, int len) {

        }

        @Override
        public void onLiveData(RealTimeHealthData data) {
            Logger.error(tag, "realTimeHealthData  == " + data);
        }

        @Override
        public void onSensorData(byte[] values) {

        }

        @Override
        public void getFitnessData(FitnessData fitnessData) {
        }

        @Override
        public void onDeviceInfo(BasicInfos basicInfos) {

        }

        @Override
        public void onFuncTable(FunctionInfos functionInfos) {
        }

        @Override
        public void onGsensorParam(GsensorParam gsensorParam) {

        }

        @Override
        public void onHrSensorParam(HrSensorParam hrSensorParam) {

        }

        // Sends today's step, calorie and distance totals as deviceType 1. A null record, or one
        // for another day, is ignored.
        @Override
        public void onHealthSport(HealthSport hs, HealthSportAndItems data) {
            Logger.error(tag, "healthSport  == " + hs);
            if (hs == null) return;
            if (!getDateKey().equals(hs.getMonth() + "-" + hs.getDay()))
                return;
            // If a put throws, the exception is only printed and the partly filled object is still
            // delivered.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("deviceType", 1);
                jsonObject.put("step", hs.getTotalStepCount());
                jsonObject.put("calorie", hs.getTotalCalory());
                jsonObject.put("dist", hs.getTotalDistance());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (parseCallback != null) {
                parseCallback.onParseCallback(0, jsonObject.toString(), true);
            }
        }

        @Override
        public void onHealthHeartRate(HealthHeartRate hs, HealthHeartRateAndItems data) {
            Logger.error(tag, "healthHeartRate  == " + hs);
            if (hs == null) return;
            if (!getDateKey().equals(hs.getMonth() + "-" + hs.getDay()))
                return;
            // The try also wraps the callback, so an exception thrown by parseCallback is caught
            // and printed here as well.
            try {

                // Reports the record's silent heart rate as deviceType 8, the same shape as
                // msgFakeHeartRate.
                int heartRate = hs.getSilentHeart();
                Logger.error(tag, "测试心率返回  " + heartRate);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceType", 8);
                jsonObject.put("HeartRate", heartRate);
                if (parseCallback != null) {
                    parseCallback.onParseCallback(0, jsonObject.toString(), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBloodPressed(HealthBloodPressed bp, HealthBloodPressedAndItems data) {
            Logger.error(tag, "onBloodPressed  == " + bp);
        }

        @Override
        public void onSleepData(healthSleep senser, healthSleepAndItems data) {
            Logger.error(tag, "healthSleep  == " + senser);
            if (senser == null) return;
            if (!getDateKey().equals(senser.getMonth() + "-" + senser.getDay()))
                return;
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("deviceType", 2);
                // Minute counts are converted to seconds. For example deep 120, light 300 and
                // total 480 give deepSleep 7200, lightSleep 18000, effectDuration 25200 and
                // duration 28800.
                jsonObject.put("deepSleep", senser.getDeepSleepMinutes() * 60);
                jsonObject.put("lightSleep", senser.getLightSleepMinutes() * 60);
                jsonObject.put("effectDuration", senser.getDeepSleepMinutes() * 60 + senser.getLightSleepMinutes() * 60);
                jsonObject.put("duration", senser.getTotalSleepMinutes() * 60);
                // The rest of the total that is neither deep nor light. In the same example 28800
                // − 25200 = 3600 s.
                jsonObject.put("takeOff", senser.getTotalSleepMinutes() * 60 - (senser.getDeepSleepMinutes() * 60 + senser.getLightSleepMinutes() * 60));
                // Midnight is 00:00 local time on the current local date.
                Calendar midnight = Calendar.getInstance();
                midnight.set(Calendar.HOUR_OF_DAY, 0);
                midnight.set(Calendar.MINUTE, 0);
                midnight.set(Calendar.SECOND, 0);
                midnight.set(Calendar.MILLISECOND, 0);
                long todayBegin = midnight.getTimeInMillis();
                // The end time is taken as today's clock time. For example 07:30 is (7 * 60 + 30)
                // * 60 * 1000 = 27,000,000 ms after midnight.
                long sleepEnd = todayBegin + ((senser.getSleepEndedTimeH()) * 60 + senser.getSleepEndedTimeM()) * 60 * 1000;
                // The start is worked back from the end by the total length. 480 minutes before
                // 07:30 gives 28,800,000 ms earlier, which is 23:30 the previous day.
                jsonObject.put("start_at", sleepEnd - senser.getTotalSleepMinutes() * 60 * 1000);
                jsonObject.put("end_at", sleepEnd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (parseCallback != null) {
                parseCallback.onParseCallback(0, jsonObject.toString(), true);
            }
        }

        // These switch-data handlers, the log handler and the reply handlers down to the end have
        // empty bodies, so those events have no effect here.
        @Override
        public void onSwitchDataAppBleEnd(SwitchDataAppBleEnd data,
                                          int resultCode) {

        }

        @Override
        public void onSwitchDataAppBlePause(SwitchDataAppBlePause data,
                                            int resultCode) {

        }

        @Override
        public void onSwitchDataAppBleRestore(SwitchDataAppBleRestore data,
                                              int resultCode) {

        }

        @Override
        public void onSwitchDataAppEnd(SwitchDataAppEndReply data,
                                       int resultCode) {

        }

        @Override
        public void onSwitchDataAppIng(SwitchDataAppIngReply data,
                                       int resultCode) {

        }

        @Override
        public void onSwitchDataAppPause(SwitchDataAppPauseReply data,
                                         int resultCode) {
        }

        @Override
        public void onSwitchDataAppRestore(SwitchDataAppRestoreReply data,
                                           int resultCode) {
        }

        @Override
        public void onSwitchDataAppStart(SwitchDataAppStartReply data,
                                         int resultCode) {
        }

        @Override
        public void onSwitchDataBleEnd(SwitchDataBleEnd data, int resultCode) {

        }

        @Override
        public void onSwitchDataBleIng(SwitchDataBleIng data, int resultCode) {

        }

        @Override
        public void onSwitchDataBlePause(SwitchDataBlePause data, int resultCode) {

        }

        @Override
        public void onSwitchDataBleRestore(SwitchDataBleRestore data,
                                           int resultCode) {
        }

        @Override
        public void onSwitchDataBleStart(SwitchDataBleStart data, int resultCode) {
        }

        @Override
        public void onLogData(byte[] data, boolean finish) {

        }

        // Setting replies from the device, including setUserInfoReply for the msgSetUserInfo step,
        // are ignored. The chain advances on fixed delays, not on these acknowledgements.
        @Override
        public void setClockReply(boolean replyState) {
        }

        @Override
        public void setCustomAntiLostParaReply(int data, boolean replyState) {
        }

        @Override
        public void setCustomAntiLostSwitchReply(boolean replyState) {

        }

        @Override
        public void setHandModeReply(boolean replyState) {

        }

        @Override
        public void setSportGoalReply(boolean replyState) {

        }

        @Override
        public void setUpHandGestrueReply(boolean replyState) {

        }


        @Override
        public void setUserInfoReply(boolean replyState) {
        }

        @Override
        public void setMaxHeartRateEarlyWarningReply() {

        }

        @Override
        public void getMacAddressReply(boolean replyState) {

        }

        @Override
        public void setMusicOnoffReply(boolean replyState) {
        }
    };
}
