/*
 * Drives a Mio wearable through the Mio BLE SDK rather than through raw GATT operations. A scan
 * callback registered once on the shared device manager does one of two things: with no target MAC
 * set it collects every named device it sees, and with a target MAC set it opens a connection to
 * that device and stops scanning. Once connected, a background thread requests today's activity
 * totals, then the workout or Alpha2 record, and then ends the sync; the SDK callbacks turn the
 * answers into JSON for the stored data callback. Heart-rate notifications are reported separately
 * as their own JSON object. A target MAC must be set through setDevice or setDeviceMac before
 * connectDevice can open a connection; with an empty MAC and no existing connection, a connect
 * request only ends in a scan result.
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

import com.mioglobal.android.ble.sdk.MioBikeSensorCallBack;
import com.mioglobal.android.ble.sdk.MioBikeSensorInterface;
import com.mioglobal.android.ble.sdk.MioBikeSensorSetting;
import com.mioglobal.android.ble.sdk.MioDeviceCallBack;
import com.mioglobal.android.ble.sdk.MioDeviceConnection;
import com.mioglobal.android.ble.sdk.MioDeviceInterface;
import com.mioglobal.android.ble.sdk.MioDeviceManager;
import com.mioglobal.android.ble.sdk.MioUserSetting;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited context, tag, scanResults and deviceCallback, which the anonymous SDK
 * callbacks below read and write directly.
 */
public class MioDevice extends BaseBluetoothDevice{
    /**
     * Null until OnDeviceFound_MIO sees the target address, and replaced each time that happens;
     * isConnected and closeBluetoothGatt check for null, while the sync thread and
     * onGetRecordOfDailyADL call it directly.
     */
    private MioDeviceConnection connection;

    private ConnectCallback connectCallback;
    private ScanCallback2 scanListener;

    private String connectedAddress;
    private String deviceName = "MIO";
    /**
     * Target address for connecting. An empty value puts the scan callback into collect mode, and
     * the comparison with the SDK's address is an exact String.equals, so case and separators must
     * match.
     */
    private String deviceMac12 = "";
    /**
     * Set when the target is seen during the current scan and cleared when a scan or connect
     * starts; while it is true, OnScanCompleted_MIO reports nothing.
     */
    private boolean deviceFound = false;
    /**
     * True only while connectDevice deliberately drops an existing link, so that the resulting
     * disconnect callback is not reported as a connect failure.
     */
    private boolean reconnecting = false;

    /**
     * Average heart rate taken from the first accepted workout or Alpha2 record of a sync.
     */
    private int heartRate = 0;
    /**
     * One object reused by every sync report and never cleared here, so each onParseCallback
     * carries every key gathered so far; for example, a record report still includes the earlier
     * step and calorie values.
     */
    private JSONObject resultJson = new JSONObject();

    private int scanMode = 0;//扫描对类型  0 默认值 1 扫描  2 连接

    /**
     * Obtained from the SDK's static getter; the scan callback is attached to it once in the
     * constructor and is not re-registered on later scans.
     */
    private MioDeviceManager deviceManager;


    public MioDevice(Context context) {
        this(context, null);
    }

    public MioDevice(Context context, DeviceConfig config) {
        super(context, config);
        // Pushes the default name "MIO" and the empty MAC through the overridden setters, so the
        // base class and the local fields start out equal.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac12);
        // deviceScanCallback is a field initializer, which Java runs after super(...) returns and
        // before this body, so it is already non-null when it is registered here.
        deviceManager = MioDeviceManager.GetMioDeviceManager_MIO();
        deviceManager.SetMioDeviceScanCallback_MIO(deviceScanCallback);
    }

    @Override
    public boolean isConnected() {
        Logger.error(tag, "isConnected 0");
        if (connection == null) {
            return false;
        }
        Logger.error(tag, "isConnected 1");
        return connection.isConnected();
    }

    @Override
    public void closeBluetoothGatt() {
        if (connection != null) {
            connection.Disconnect_MIO();
        }
        DeviceConfig instance = DeviceConfig.getInstance(context);
        if (instance != null) {
            instance.closeBluetoothGatt();
        }
    }

    @Override
    public void onServicesDiscovered(DataCallback deviceCallback) {
        enableNotificationOfCharacteristic(deviceCallback);
    }

    /**
     * The SDK performs its own reads, writes and notifications, so this and the other GATT-style
     * overrides only remember the callback that later receives parsed JSON; any data bytes passed
     * in are ignored.
     */
    @Override
    public void readDataFromCharacteristic(DataCallback deviceCallback) {

        this.deviceCallback = deviceCallback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
    }


    @Override
    public void enableNotificationOfCharacteristic(DataCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback deviceCallback, byte[] data) {
        this.deviceCallback = deviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback deviceCallback, byte[] data) {
        this.deviceCallback = deviceCallback;
    }

    @Override
    public void stopScanBluetooth() {
        // Resets the mode before stopping, so that the completion callback following a manual stop
        // takes the silent branch and reports neither results nor failure.
        scanMode = 0;
        Logger.error(tag, "stopScanBluetooth 1 ");
        if (deviceManager != null) {
            deviceManager.StopDeviceScan_MIO();
        }
    }

    @Override
    public void scanBluetooth(ScanCallback2 scanListener, long scanPeriod) {
        // Clears earlier results and the found flag so each scan reports only what it saw itself.
        // The period is converted from milliseconds to whole seconds by truncation: 15000 becomes
        // 15, 1500 becomes 1, and anything under 1000 becomes 0.
        this.scanListener = scanListener;
        scanMode = 1;
        deviceFound = false;
        scanResults.clear();
        deviceManager.StartDeviceScan_MIO(context, 1, (int) (scanPeriod / 1000));
    }

    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanListener, Activity activity, View iconView) {
        // Mode 2 makes OnScanCompleted_MIO report a connect failure, rather than a result list,
        // when a target MAC is set but the device was not seen.
        scanMode = 2;
        deviceFound = false;
        Logger.error(tag, "connectDevice bod ");
        this.connectCallback = connectCallback;
        this.scanListener = scanListener;

        getBleClient();
        Logger.error(tag, "connectDevice mMIODeviceConnection " + connection);

        // When a link already exists, it reconnects on a background thread using the same
        // connection object, with no scan. The flag hides the disconnect from connectCallback, and
        // the 3-second wait gives the closed link time to settle before Connect_MIO.
        if (isConnected() && connection != null) {
            Logger.error(tag, "connectDevice isConnected ");
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    reconnecting = true;
                    closeBluetoothGatt();
                    try {
                        Thread.sleep(3 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    reconnecting = false;
                    connection.Connect_MIO(context);
                }
            }.start();
        } else {
            Logger.error(tag, "connectDevice bod 2");
            {
                Logger.error(tag, "connectDevice bod 扫描 ");
                scanResults.clear();
                // Otherwise it runs a fixed 20-second scan. The connection itself is opened later,
                // from OnDeviceFound_MIO, when an address equal to deviceMac12 turns up.
                deviceManager.StartDeviceScan_MIO(context, 1, 20);
            }

        }
    }

    MioDeviceManager.MioDeviceScanCallback deviceScanCallback = new MioDeviceManager.MioDeviceScanCallback() {
        @Override
        public void OnBluetoothClosed_MIO() {
            Logger.error(tag, "OnBluetoothClosed_MIO ");
            // Casts the context to an Activity, so an instance built with an application or
            // service context fails here when Bluetooth is off.
            deviceManager.enableBluetooth((Activity) context);
        }

        @Override
        public void OnDeviceFound_MIO(String name, String address, String deviceUID, String device, String dfuType, int rssi) {
            Logger.error(tag, "OnDeviceFound_MIO ");
            Logger.error(tag, "name " + name + " address " + address + " deviceUID " + deviceUID + " device " + device + " dfuType " + dfuType + " rssi " + rssi);

            // Collect mode: unnamed devices are skipped, and results are keyed by "name:address",
            // so a device seen again during the same scan replaces its earlier entry instead of
            // adding a duplicate.
            if (TextUtils.isEmpty(deviceMac12)) {
                if (!TextUtils.isEmpty(name)) {
                    HashMap rslt = new HashMap<>();
                    rslt.put("device", null);
                    rslt.put("name", name);
                    rslt.put("mac", address);
                    rslt.put("deviceUID", deviceUID);
                    rslt.put("dfuType", dfuType);
                    rslt.put("rssi", rssi);
                    rslt.put("deviceString", device);

                    Logger.debug(tag, "device: " + name + "  mac: " + address);
                    scanResults.put(name + ":" + address, rslt);
                }
            } else {
                // Target mode: only an exact address match acts, and every other device is
                // ignored, not collected.
                if (deviceMac12.equals(address)) {
                    deviceFound = true;
                    // A null name becomes "", so the prefix and suffix checks below and the FUSE
                    // check in the sync thread never run on null.
                    deviceName = name != null ? name : "";
                    Logger.error(tag, "找到需要连接的设备在，准备连接*****************************" + address);
                    Logger.error(tag, "找到需要连接的设备在，准备连接*****************************" + name);
                    connection = deviceManager.GetMioDeviceConnection_MIO(name, address);
                    if (!TextUtils.isEmpty(deviceUID) && connection != null) {
                        connection.setDeviceUID(deviceUID);
                    } else {
                        connection.setDeviceUID(null);
                    }
                    // Names starting with MIOUP or ending with ALPHA2_OTA put the connection into
                    // DFU mode; any other name clears that mode.
                    if (deviceName.startsWith("MIOUP") || deviceName.endsWith("ALPHA2_OTA")) {
                        connection.setIsEnterDFUMode(true);
                    } else {
                        connection.setIsEnterDFUMode(false);
                    }
                    // All listeners are attached before Connect_MIO, so events raised while
                    // connecting already reach the handlers in this class.
                    connection.setMioDeviceCallBack(deviceCallback2);
                    connection.SetBikeSensorCallBack_MIO(bikeSensorCallback);
                    connection.SetMioDeviceConnectionCallback_MIO(connectionCallback);
                    connection.SetMioDeviceHRMCallback_MIO(heartRateCallback);
                    connection.SetMioDeviceRSSICallback_MIO(rssiCallback);
                    connection.SetMioDeviceBatteryCallback_MIO(batteryCallback);
                    connection.Connect_MIO(context);
                    // Scanning stops once the connect starts, so further sightings of the same
                    // address during this scan cannot build a second connection; deviceFound also
                    // keeps the completion callback silent.
                    deviceManager.StopDeviceScan_MIO();

                }
            }
        }


        @Override
        public void OnScanCompleted_MIO() {
            Logger.error(tag, "OnScanCompleted_MIO " + scanListener);

            // With no scan listener nothing is reported, not even a connect failure for a missing
            // target.
            if (scanListener == null) {
                return;
            }
            Logger.error(tag, "OnScanCompleted_MIO  1");

            if (!deviceFound) {
                Logger.error(tag, "OnScanCompleted_MIO  2");
                if (scanMode == 0) {//有可能是手动 停止扫描的
                    Logger.error(tag, "OnScanCompleted_MIO  3");
                } else {
                    // Mode 1 always returns the collected list. Mode 2 returns the list when no
                    // MAC is set, and reports onConnectFailure when a MAC is set but was never
                    // seen. For example, connectDevice with MAC set and the device off gives
                    // deviceFound false, mode 2 and a non-empty MAC, which leads to failure.
                    if (TextUtils.isEmpty(deviceMac12) || scanMode == 1) {//扫描完成
                        Logger.error(tag, "OnScanCompleted_MIO  4");
                        scanListener.onScanResult(scanResults);
                    } else {//没有找到连接的设备
                        Logger.error(tag, "OnScanCompleted_MIO  5");
                        connectCallback.onConnectFailure(new ConnectException(null, 0));
                    }
                }
            }
        }
    };

    /**
     * recordCount counts accepted records for the current sync and is shared by the workout and
     * Alpha2 handlers. It is cleared when a sync ends. Only the first accepted record of a sync
     * sets "hr".
     */
    private MioDeviceCallBack deviceCallback2 = new MioDeviceCallBack() {
        private int recordCount = 0;

        // Most handlers in this callback only log. Only the workout, today-ADL, daily-ADL, Alpha2
        // and end-of-sync handlers change state or report.
        @Override
        public void onSendCMD(MioDeviceInterface.CMD_TYPE cmd_type, byte v) {
            Logger.error(tag, "onSendCMD");
        }

        @Override
        public void onSendGpsData(byte v) {
            Logger.error(tag, "onSendGpsData " + v);
        }

        @Override
        public void onSendRunCmd_MIO(byte v) {
            Logger.error(tag, "onSendRunCmd_MIO");
        }

        @Override
        public void onSetRTCTime(byte v) {
            Logger.error(tag, "onSetRTCTime");
        }

        @Override
        public void onGetRTCTime(MioUserSetting.RTCSetting rtcSetting, byte v) {
            Logger.error(tag, "onGetRTCTime");
        }

        @Override
        public void onSetDailyGoal(byte v) {
            Logger.error(tag, "onSetDailyGoal");
        }

        @Override
        public void onGetDailyGoal(MioUserSetting.GoalSetting goalSetting, byte v) {
            Logger.error(tag, "onGetDailyGoal");
        }

        @Override
        public void onSetDeviceName(byte v) {
            Logger.error(tag, "onSetDeviceName");
        }

        @Override
        public void onGetDeviceName(String s, byte v) {
            Logger.error(tag, "onGetDeviceName");
        }

        @Override
        public void onSyncRecordTimeOut(int i) {
            Logger.error(tag, "onSyncRecordTimeOut");
        }

        @Override
        public void onDeleteRecord(MioUserSetting.RType rType, MioUserSetting.DelOPType delOPType, byte v) {
            Logger.error(tag, "onDeleteRecord");
        }

        @Override
        public void DidDeleteAllActivityRecord_MIO(MioUserSetting.RType rType, MioUserSetting.DelOPType delOPType, byte v) {
            Logger.error(tag, "DidDeleteAllActivityRecord_MIO");
        }

        @Override
        public void onDeleteAlpha2Record(MioUserSetting.DelOPType delOPType, byte v) {
            Logger.error(tag, "onDeleteAlpha2Record");
        }

        @Override
        public void onDeleteVeloRecord(MioUserSetting.RType rType, MioUserSetting.DelOPType delOPType, byte v) {
            Logger.error(tag, "onDeleteVeloRecord");
        }

        @Override
        public void onGetStrideCali(byte v, MioUserSetting.StridCaliData stridCaliData) {
            Logger.error(tag, "onGetStrideCali");
        }

        @Override
        public void onSetStrideCali(byte v) {
            Logger.error(tag, "onSetStrideCali");
        }

        @Override
        public void onGetWorkoutRecord(MioUserSetting.WorkoutRecord workoutRecord, short numberOfRecord, short recordIndex, byte v) {
            Logger.error(tag, "onGetWorkoutRecord  " + numberOfRecord + "  " + recordIndex + " " + v);
            // A record is accepted only when the count is non-zero and recordIndex is at least
            // numberOfRecord. For example, with numberOfRecord 3, indexes 1 and 2 are skipped and
            // index 3 is accepted.
            if (numberOfRecord != 0) {
                if (numberOfRecord <= recordIndex) {
                    if (workoutRecord != null && workoutRecord.workoutRecordSummary != null) {

                        recordCount++;
                        if (recordCount == 1) {//只获取第一条数据
                            heartRate = workoutRecord.workoutRecordSummary.aHR;
                            try {
                                resultJson.put("hr", heartRate);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The report uses the shared resultJson, so it also carries the ADL
                            // keys written earlier in the same sync.
                            deviceCallback.onParseCallback(0, resultJson.toString(), true);
                        }
                    }
                }
            }
        }

        @Override
        public void DidGetSleepTrackList_MIO(List<MioUserSetting.OneHourSleepTracking> list, byte v) {
            Logger.error(tag, "DidGetSleepTrackList_MIO  " + v);
        }

        @Override
        public void onGetTotalNumbersOfWorkoutRecord(short numberOfRecord, byte v) {
            Logger.error(tag, "onGetTotalNumbersOfWorkoutRecord " + numberOfRecord);
        }

        @Override
        public void onGetTodayADLRecord(MioUserSetting.ADLTodayData adlTodayData, byte v) {
            Logger.error(tag, "onGetTodayADLRecord " + v);
            if (adlTodayData != null) {
                Logger.error(tag, "onGetTodayADLRecord  " + adlTodayData.toString());
                Logger.error(tag, "onGetTodayADLRecord " + adlTodayData.toString());
                Logger.error(tag, "onGetTodayADLRecord step " + adlTodayData.step);
                Logger.error(tag, "onGetTodayADLRecord calorie " + adlTodayData.calorie);
                Logger.error(tag, "onGetTodayADLRecord rmr " + adlTodayData.rmr);
                Logger.error(tag, "onGetTodayADLRecord dist " + adlTodayData.dist);
                try {
                    // Type 1 marks these activity reports, as distinct from the type-8 objects
                    // sent by the heart-rate callback.
                    resultJson.put("deviceType", 1);
                    resultJson.put("step", adlTodayData.step);
                    // Active calories and rmr are summed, divided by 1000 and formatted to one
                    // decimal. For example, 45300 + 1200 = 46500 gives "46.5". DecimalFormat uses
                    // a dot as separator whatever the locale, and rounds half-even.
                    double calorie = adlTodayData.calorie + adlTodayData.rmr;
                    calorie = calorie / 1000;
                    Logger.error(tag, " calorie ------------ " + calorie / 10.0);
                    DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                    resultJson.put("calorie", df.format(calorie));
                    resultJson.put("dist", adlTodayData.dist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reports even when adlTodayData is null; in that case the callback receives
            // resultJson with whatever keys it already held.
            deviceCallback.onParseCallback(0, resultJson.toString(), true);
        }

        @Override
        public void onResetTodayADLRecord(byte v) {
            Logger.error(tag, "onResetTodayADLRecord");
        }

        @Override
        public void onGetRecordOfDailyADL(MioUserSetting.ADLDailyData adlDailyData, short numberOfRecord, short recordIndex, byte v) {
            Logger.error(tag, "onGetRecordOfDailyADL  numberOfRecord " + numberOfRecord + "  recordIndex " + recordIndex + " respCode " + v);
            if (adlDailyData != null) {
                Logger.error(tag, "onGetRecordOfDailyADL " + adlDailyData.toString());
                Logger.error(tag, "onGetRecordOfDailyADL " + adlDailyData.year);
                Logger.error(tag, "onGetRecordOfDailyADL " + adlDailyData.month);
                Logger.error(tag, "onGetRecordOfDailyADL " + adlDailyData.day);
                Logger.error(tag, "onGetRecordOfDailyADL " + adlDailyData.step);
                Logger.error(tag, "onGetRecordOfDailyADL " + adlDailyData.calorie);
                Logger.error(tag, "onGetRecordOfDailyADL " + adlDailyData.dist);

            }
            // Daily ADL records are only logged, never reported. Receiving one ends the sync,
            // which in turn resets recordCount through DidEndSYNC.
            connection.EndSYNC_MIO();
        }

        @Override
        public void onGetAlpha2Record(MioUserSetting.ExerciseRecord excRecord, short numberOfRecord, short recordIndex, byte v) {
            Logger.error(tag, "onGetAlpha2Record Sync ");
            if (numberOfRecord != 0 && excRecord != null) {
                Logger.error(tag, "onGetAlpha2Record  " + excRecord.exerciseSummary.averageHR);
                // Uses the same acceptance rule as onGetWorkoutRecord, and shares its counter, so
                // in one sync only the first accepted record of either kind sets "hr".
                if (numberOfRecord <= recordIndex) {
                    Logger.error(tag, "onGetAlpha2Record  11111111111111111111");
                    if (excRecord != null && excRecord.exerciseSummary != null) {

                        recordCount++;
                        if (recordCount == 1) {//只获取第一条数据
                            heartRate = excRecord.exerciseSummary.averageHR;
                            try {
                                resultJson.put("hr", heartRate);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Logger.error(tag, "onGetAlpha2Record HR  " + heartRate);
                            deviceCallback.onParseCallback(0, resultJson.toString(), true);
                        }
                    }
                }
            }
        }

        @Override
        public void onGetExerciseSetting(MioUserSetting.ExerciseSetting exerciseSetting, byte v) {
            Logger.error(tag, "onGetExerciseSetting");
        }

        @Override
        public void onSetExerciseSetting(byte v) {
            Logger.error(tag, "onSetExerciseSetting");
        }

        @Override
        public void onGetDeviceStatus(byte v, MioUserSetting.FuseDeviceStatus status) {
            Logger.error(tag, "onGetDeviceStatus");
        }

        @Override
        public void onGetVeloDeviceStatus(byte v, MioUserSetting.VeloDeviceStatus veloDeviceStatus) {
            Logger.error(tag, "onGetVeloDeviceStatus");
        }

        @Override
        public void onGetUserInfo(MioUserSetting.UserInfo userInfo, byte v) {
            Logger.error(tag, "onGetUserInfo");
        }

        @Override
        public void onSetUserInfo(byte v) {
            Logger.error(tag, "onSetUserInfo");
        }

        @Override
        public void onGetDisplay(MioUserSetting.FuseDisplay display, byte v) {
            Logger.error(tag, "onGetDisplay");
        }

        @Override
        public void onSetDisplay(byte v) {
            Logger.error(tag, "onSetDisplay");
        }

        @Override
        public void onAirplaneModeEnable(byte v) {
            Logger.error(tag, "onAirplaneModeEnable");
        }

        @Override
        public void OnSyscDeviceSensorData_MIO(int i, MioUserSetting.ExerciseTimerSyncData exerciseTimerSyncData) {
            Logger.error(tag, "OnSyscDeviceSensorData_MIO");
        }

        @Override
        public void onSetUserScreen(byte v) {
            Logger.error(tag, "onSetUserScreen");
        }

        @Override
        public void onGetUserScreen(MioUserSetting.UserScreenData userScreenData, byte v) {
            Logger.error(tag, "onGetUserScreen");
        }

        @Override
        public void DidGetMisc1_MIO(MioUserSetting.MIOMisc1Data misc1Data, byte v) {
            Logger.error(tag, "DidGetMisc1_MIO");
        }

        @Override
        public void DidSetMisc1_MIO(byte v) {
            Logger.error(tag, "DidSetMisc1_MIO");
        }

        @Override
        public void onGetVeloRecord(MioUserSetting.VeloRecordData veloRecordData, short numberOfRecord, short recordIndex, byte v) {
            Logger.error(tag, "onGetVeloRecord");
        }

        @Override
        public void DidSendCMDTimeOut_MIO() {
            Logger.error(tag, "DidSendCMDTimeOut_MIO");
        }

        @Override
        public void onSyscTimerSenserData_MIO(int i, MioUserSetting.ExerciseTimerSyncData exerciseTimerSyncData) {
            Logger.error(tag, "onSyscTimerSenserData_MIO");
        }

        @Override
        public void DidGetDeviceOption_MIO(byte v, byte v1) {
            Logger.error(tag, "DidGetDeviceOption_MIO");
        }

        @Override
        public void DidSetDeviceOption_MIO(byte v) {
            Logger.error(tag, "DidSetDeviceOption_MIO");
        }

        @Override
        public void DidEndSYNC(byte v) {
            Logger.error(tag, "DidEndSYNC");
            // Resetting here lets the first accepted record of the next sync set "hr" again;
            // without it, only the very first record after construction would ever be reported.
            recordCount = 0;
        }

        @Override
        public void onResumeDownLoadTask() {
            Logger.error(tag, "onResumeDownLoadTask");
        }
    };

    /**
     * Every handler here only logs.
     */
    private MioBikeSensorCallBack bikeSensorCallback = new MioBikeSensorCallBack() {
        @Override
        public void onBikeSensorScan(int i, int i1, short i2, short i3) {
            Logger.error(tag, "onBikeSensorScan");
        }

        @Override
        public void onBikeSensorSetting(short i) {
            Logger.error(tag, "onBikeSensorSetting");
        }

        @Override
        public void onBikeSensorGetting(MioBikeSensorSetting mioBikeSensorSetting) {
            Logger.error(tag, "onBikeSensorGetting");
        }

        @Override
        public void onNotificationSensorData(short i, int i1, int i2) {
            Logger.error(tag, "onNotificationSensorData");
        }

        @Override
        public void onVeloWorkModeGet(MioBikeSensorInterface.VeloAppType veloAppType, MioBikeSensorInterface.BikeNum bikeNum, MioUserSetting.VeloMemoryState veloMemoryState, short i) {
            Logger.error(tag, "onVeloWorkModeGet");
        }

        @Override
        public void onVeloWorkModeSet(short i) {
            Logger.error(tag, "onVeloWorkModeSet");
        }

        @Override
        public void onNotificationBikeCadence(int i) {
            Logger.error(tag, "onNotificationBikeCadence");
        }

        @Override
        public void onNotificationBikeSpeed(float v, float v1) {
            Logger.error(tag, "onNotificationBikeSpeed");
        }
    };

    private MioDeviceConnection.MioDeviceConnectionCallback connectionCallback = new MioDeviceConnection.MioDeviceConnectionCallback() {

        @Override
        public void OnBluetoothClosed_MIO(String s, String s1) {
            Logger.error(tag, "OnBluetoothClosed_MIO");

        }

        @Override
        public void OnDeviceConnected_MIO(final String s, final String s1) {
            Logger.error(tag, "OnDeviceConnected_MIO");

            // onConnectSuccess and onServicesDiscovered are fired back to back because the SDK has
            // already handled discovery by the time it reports a connection. connectCallback is
            // null-checked because a reconnect can complete without connectDevice having set it.
            connectedAddress = s1;
            if (connectCallback != null) {
                connectCallback.onConnectSuccess(null, 2);
                connectCallback.onServicesDiscovered(null, 3);
            }
            // The sync runs on its own thread so the sleeps do not block the thread that delivered
            // the callback. Timeline after connection: wait 1 s, request today's ADL, wait 3 s,
            // request records, wait 12 s, end the sync, about 16 s in total.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logger.error(tag, "RestHRTakeMeasurement_MIO");


                    Logger.error(tag, "GetTodayADLRecord_MIO");
                    connection.GetTodayADLRecord_MIO();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Names ending in FUSE request workout records, which are answered by
                    // onGetWorkoutRecord; all other names request Alpha2 records, which are
                    // answered by onGetAlpha2Record.
                    if (deviceName.endsWith("FUSE")) {
                        Logger.error(tag, "GetWorkoutRecord_MIO " + connection.GetWorkoutRecord_MIO(false));
                    } else {
                        Logger.error(tag, "GetAlpha2Record_MIO " + connection.GetAlpha2Record_MIO(false));
                    }

                    try {
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Ends the sync after the fixed wait whether or not any record arrived, so
                    // DidEndSYNC resets the record counter for the next connection.
                    connection.EndSYNC_MIO();
                }
            }.start();
        }

        @Override
        public void OnDeviceDisconnected_MIO(String s, String s1) {
            Logger.error(tag, "OnDeviceDisconnected_MIO");
            // A disconnect counts as a connect failure unless connectDevice is in the middle of
            // its deliberate drop-and-reconnect.
            if (connectCallback != null && !reconnecting) {
                connectCallback.onConnectFailure(new ConnectException(null, 0));
            }
        }
    };

    private MioDeviceConnection.MioDeviceHRMCallback heartRateCallback = new MioDeviceConnection.MioDeviceHRMCallback() {
        @Override
        public void OnDeviceHRMChanged_MIO(int i) {
            Logger.error(tag, "测试心率返回  " + i);
            // Builds a fresh object for each reading, separate from resultJson, with type 8 and
            // the key "HeartRate", unlike the "hr" key used by sync reports.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("deviceType", 8);
                jsonObject.put("HeartRate", i);
                deviceCallback.onParseCallback(0, jsonObject.toString(), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private MioDeviceConnection.MioDeviceRSSICallback rssiCallback = new MioDeviceConnection.MioDeviceRSSICallback() {
        @Override
        public void OnDeviceRSSIChanged_MIO(int i) {
            // Only logs; signal strength is not reported.
            Logger.error(tag, "OnDeviceRSSIChanged_MIO");
        }
    };

    private MioDeviceConnection.MioDeviceBatteryCallback batteryCallback = new MioDeviceConnection.MioDeviceBatteryCallback() {
        @Override
        public void OnDeviceBatteryChanged_MIO(int i) {
            // Only logs; battery level is not reported.
            Logger.error(tag, "电量返回  " + i);
        }
    };

    @Override
    public String parse(int deviceType, String s) {
        return null;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        deviceMac12 = deviceMac;
    }


    @Override
    public void setDevice(String deviceName, String deviceMac) {
        super.setDevice(deviceName, deviceMac);
        Logger.error(tag, "deviceName   " + deviceName);
        Logger.error(tag, "deviceMac  " + deviceMac);

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

}
