/*
 * Connects a wristband pedometer SDK to the BaseBleDevice interface. Scanning gathers hits whose
 * name contains deviceName into scanResults and hands them over when the scan timer fires.
 * connectDevice wires the SDK listeners and connects by MAC. The SDK then reports result codes to
 * OnResult, which starts the next sync step on the handler after 20 ms. Step, sleep and heart-rate
 * data come from SDK listeners or SDK database queries and go to the stored DataCallback as JSON
 * with a deviceType field: 1 for steps, 2 for sleep, 8 for heart rate. The stepReported and
 * rateReported flags limit step and live-rate reports to one each per connectDevice call.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import com.yc.pedometer.sdk.OnServerCallbackListener;
import com.yc.pedometer.sdk.RateChangeListener;
import com.yc.pedometer.sdk.ServiceStatusCallback;
import com.yc.pedometer.sdk.SleepChangeListener;
import com.yc.pedometer.sdk.StepChangeListener;
import com.yc.pedometer.sdk.UTESQLOperate;
import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.update.Updates;
import com.yc.pedometer.utils.CalendarUtils;
import com.yc.pedometer.utils.GlobalVariable;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SDK's scan, command-result, server-result and service-status callbacks, so one
 * object receives every event from the SDK singletons it registers with.
 */
public class PedometerDevice extends BaseBleDevice implements DeviceScanInterfacer,
        ICallback, OnServerCallbackListener, ServiceStatusCallback {

    private final String TAG = PedometerDevice.class.getSimpleName();
    private Context mContext;
    /**
     * True from the start of a scan until it is stopped or its timer fires.
     */
    private boolean scanning;
    /**
     * Converted to bytes and sent as an APDU through commandWriter whenever OnDataResult reports
     * result 32.
     */
    private final String apduSelectHex = "00a4040008A000000333010101000003330101010000333010101000033301010100003330101010000033301010100333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100a4040008A0000003330101010000033301010100003330101010000333010101000033301010100000333010101003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101";
    /**
     * Assigned in initDevice, so the handler cases and OnResult paths that use it need
     * connectDevice to have run first.
     */
    private WriteCommandToBLE commandWriter;

    /**
     * Default name filter: a scan hit is kept only if its name contains this text.
     */
    private String deviceName = "MH28B";
    /**
     * Stays empty until setDevice or setDeviceMac runs; connectDevice and the status-39 reconnect
     * both pass it to the SDK.
     */
    private String deviceMac = "";

    private int scanCount = 0;
    /**
     * Last step totals sent out. They keep their values between reports, so a report with no new
     * data repeats them.
     */
    private int stepCount = 0;          //步数
    /**
     * Stored as the SDK distance times 1000, for example 2.5 becomes 2500.0.
     */
    private float distance = 0.0f;      //距离
    private int calories = 0;           //卡路里
    /**
     * Both point at the SDK's SettingSP preferences. The editor is created in initSDK and
     * checkDayRollover commits through it.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor settingsEditor;
    private DataCallback dataCallback;
    private ConnectCallback connectCallback;
    private ScanCallback2 scanCallback;

    private BluetoothLeService bleService;
    private BLEServiceOperate bleOperate;
    private UTESQLOperate sqlOperate;
    private DataProcessing dataProcessing;
    private Updates updates;
    /**
     * Set by connectDevice. Cleared after the status-39 reconnect, by setScanning and by initSDK.
     */
    private boolean pendingConnect = false;
    /**
     * Filled from the step listener along with the totals; the JSON it sends carries only the
     * totals.
     */
    private int runSteps;               //跑步步数
    private int runCalories;            //跑步卡路里
    private float runDistance;          //跑步距离
    private int runDurationTime;        //跑步时常
    private int walkSteps;              //走路步数
    private int walkCalories;           //走路卡路里
    private float walkDistance;         //走路距离
    private int walkDurationTime;       //走路时常
    /**
     * Shared by reportStepData and the step listener. Whichever runs first after connectDevice
     * sends the report, and the other then returns early.
     */
    private boolean stepReported = false;  //步数数据上传标识
    /**
     * Set only in mOnRateListener once a live reading has reached dataCallback. From then on both
     * the listener and reportRateData return early.
     */
    private boolean rateReported = false;

    // refreshes the step and rate tables after a day change
    private static final int MSG_UPDATE_SQL = 3;
    /**
     * Message codes for the handler below; each one is posted from an SDK callback or from this
     * class.
     */
    private final int MSG_SLEEP_UI = 1;
    private final int MSG_STEP_SYNC = 2;
    private final int MSG_CONNECT_FAILURE = 18;
    private final int MSG_RSSI_START = 19;
    private final int MSG_RATE_SYNC_DONE = 21;
    private final int MSG_SEND_APDU = 22;
    private final int MSG_EVENT_23 = 23;
    private final int MSG_CLOSE_CHANNEL = 24;
    private final int MSG_SWIM_SYNC_DONE = 25;
    private final int MSG_BP_SYNC_DONE = 30;
    private final int MSG_FIRMWARE_CHECK = 31;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so every
     * case below runs there. It is also passed to bleService and updates, so the SDK can post to
     * it too.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted for OnResult status 19. It reports the failure with a null device and
                // dereferences connectCallback, which connectDevice must have set.
                case MSG_CONNECT_FAILURE:
                    Logger.info(TAG, "disconnect or connect falie", 0 );
                    connectCallback.onConnectFailure(null);
                    break;

                // Posted by the sleep listener, so building the sleep JSON happens on this thread.
                case MSG_SLEEP_UI:
                    updateSleepInfo();
                    Log.d("getSleepInfo", "UPDATE_SLEEP_UI_MSG");
                    break;

                // Posted 20 ms after OnResult status 5. reportStepData sends at most once per
                // connection.
                case MSG_STEP_SYNC:
                    logSleepTotal();
                    reportStepData();
                    break;

                // Posted only by checkDayRollover when the day number moved forward by exactly
                // one, or the year began again.
                case MSG_UPDATE_SQL:
                    sqlOperate.updateStepSQL();
                    sqlOperate.updateRateSQL();
                    sqlOperate.isDeleteRefreshTable();
                    break;

                case MSG_RSSI_START:
                    // Gives bleService this handler so it can post its signal-strength readings
                    // here.
                    bleService.setRssiHandler(handler);
                    // polls the signal strength once a second
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!Thread.interrupted()) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // bleService can still be null if the SDK service was not
                                // available when initDevice ran.
                                if (bleService != null) {
                                    bleService.readRssi();
                                }
                            }
                        }
                    }).start();
                    break;

                // Posted for OnResult status 23. It sends today's average rate if no live reading
                // was reported yet, then writes rate test command 0x02.
                case MSG_RATE_SYNC_DONE:
                    queryRateDay(CalendarUtils.getCalendar(0));
                    Logger.info(TAG, "Rate sync finish");
                    reportRateData();
                    commandWriter.sendRateTestCommand(0X02);
                    break;

                case MSG_SEND_APDU:
                    commandWriter.sendAPDUToBLE(WriteCommandToBLE.hexString2Bytes(apduSelectHex));
                    break;

                case MSG_CLOSE_CHANNEL:
                    commandWriter.closeBLEchannel();
                    break;

                // Posted from OnServerCallback. It drops pendingRunnable from the queue, reads the
                // stored firmware version name (default "0") and asks updates for the version
                // status, which is only logged.
                case MSG_FIRMWARE_CHECK:
                    if (pendingRunnable != null)
                        handler.removeCallbacks(pendingRunnable);
                    settings = mContext.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
                    String version = settings.getString("img_local_version_name",
                            "0");
                    int VersionStatus = updates.getBLEVersionStatus(version);
                    Log.d(TAG, "固件升级 VersionStatus =" + VersionStatus);
                    break;

                default:
                    break;
            }
        }
    };

    public PedometerDevice(Context context) {
        this(context, null);
    }

    /**
     * Passes the default name and the empty MAC through the setters so the base class holds them
     * too. initSDK then registers for scan hits; the connection objects wait for initDevice.
     */
    public PedometerDevice(Context context, DeviceConfig config) {
        super(context, config);
        mContext = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        initSDK();
    }

    /**
     * Looks up one day's rate summary through the SDK singleton directly rather than through
     * sqlOperate.
     */
    private void queryRateDay(String strDate) {
        UTESQLOperate.getInstance(mContext).queryRateOneDayMainInfo(strDate);
    }

    /**
     * The stop timer of the current scan, kept so that a new scan or stopScanBluetooth can cancel
     * it.
     */
    private Runnable scanTimeoutTask;

    /**
     * Every call clears pendingConnect and cancels a stop timer still pending. On enable, the stop
     * timer is posted before the scan starts. When it fires after scanTime ms, it stops the scan
     * and hands over everything collected in scanResults in one call.
     */
    private void setScanning(boolean enable, long scanTime) {
        pendingConnect = false;
        if (scanTimeoutTask != null) {
            handler.removeCallbacks(scanTimeoutTask);
        }
        if (enable) {
            scanTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    bleOperate.stopLeScan();
                    if (scanCallback != null) {
                        scanCallback.onScanResult(scanResults);
                    }
                }
            };
            handler.postDelayed(scanTimeoutTask, scanTime);
            scanning = true;
            bleOperate.startLeScan();
        } else {
            scanning = false;
            bleOperate.stopLeScan();
        }
    }

    /**
     * Parses with the default time zone and returns epoch milliseconds as a decimal string, or ""
     * if parsing fails. Single-digit fields built by updateSleepInfo still parse, because numeric
     * fields accept fewer digits than the pattern shows.
     */
    private String toTimestamp(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String timestamp = "";
        if (date != null) {
            timestamp = String.valueOf(date.getTime());
        }
        return timestamp;
    }

    /**
     * sqlOperate is set first because checkDayRollover needs it. If bleService is still null here,
     * OnServiceStatuslt fetches it later. The receiver flags keep repeated connectDevice calls
     * from registering receivers twice, while the listeners are simply set again on the
     * DataProcessing singleton.
     */
    private void initDevice() {
        sqlOperate = UTESQLOperate.getInstance(mContext);
        bleOperate.setServiceStatusCallback(this);
        bleService = bleOperate.getBleService();
        if (null != bleService) {
            bleService.setICallback(this);
        }
        registerStatusReceiver();
        commandWriter = WriteCommandToBLE.getInstance(mContext);
        updates = Updates.getInstance(mContext);
        updates.setHandler(handler);
        if (!updatesReceiverRegistered) {
            updates.registerBroadcastReceiver();
            updatesReceiverRegistered = true;
        }
        updates.setOnServerCallbackListener(this);
        Logger.debug(TAG, "initSdk   mUpdates  =" + updates);
        dataProcessing = DataProcessing.getInstance(mContext);
        dataProcessing.setOnStepChangeListener(mOnStepChangeListener);
        dataProcessing.setOnSleepChangeListener(mOnSleepChangeListener);
        dataProcessing.setOnRateListener(mOnRateListener);
        checkDayRollover();
    }

    /**
     * closeBluetoothGatt clears the status flag. Nothing here clears the updates flag, so the
     * updates receiver is registered once per object.
     */
    private boolean statusReceiverRegistered = false;
    private boolean updatesReceiverRegistered = false;

    /**
     * Registers statusReceiver for the battery and firmware-version broadcasts, and does nothing
     * when it is already registered.
     */
    private void registerStatusReceiver() {
        if (statusReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalVariable.READ_BATTERY_ACTION);
        filter.addAction(GlobalVariable.READ_BLE_VERSION_ACTION);
        mContext.registerReceiver(statusReceiver, filter);
        statusReceiverRegistered = true;
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Builds sleep JSON in seconds from today's SDK minutes. Example: deep 95 gives 1 h 35 min, so
     * deepSleep is 5700. Light 130 gives lightSleep 7800, so effectDuration is 13500. A total of
     * 240 gives a duration of 14400.0 and takeOff 900.0. With no record, every value is 0 and
     * start_at and end_at are left out.
     */
    private void updateSleepInfo() {
        Logger.debug(TAG, "begin querySleepInfo =");
        SleepTimeInfo sleepTimeInfo = sqlOperate.querySleepInfo(CalendarUtils.getCalendar(0));
        Logger.debug(TAG, "querySleepInfo =" + sleepTimeInfo);
        int total_time = 0;
        int deep_sleep_time = 0;
        int light_sleep_time = 0;
        int awake_time = 0;
        double total_hour = 0;
        int deep_hour = 0;
        int deep_min = 0;
        int light_hour = 0;
        int light_min = 0;
        if (sleepTimeInfo != null) {
            deep_sleep_time = sleepTimeInfo.getDeepTime();
            light_sleep_time = sleepTimeInfo.getLightTime();
            awake_time = sleepTimeInfo.getAwakeCount();
            total_time = sleepTimeInfo.getSleepTotalTime();
            total_hour = total_time / 60.0f;
            // The formatted hour string is used only for logging.
            DecimalFormat dfs = new DecimalFormat("0.0");
            String total_number = dfs.format(total_hour);
            String total_hour_str = total_number;
            if (total_number.equals("0.0"))
                total_hour_str = "0";
            Logger.debug(TAG, "total_hour_str =" + total_hour_str);
            deep_hour = deep_sleep_time / 60;
            deep_min = deep_sleep_time - deep_hour * 60;
            Logger.debug(TAG, "deep_hour =" + deep_hour + " " + deep_min + " ");
            light_hour = light_sleep_time / 60;
            light_min = light_sleep_time - light_hour * 60;
            Logger.debug(TAG, "light_hour =" + light_hour + " " + light_min + " ");
            Logger.debug(TAG, "total_hour_str =" + awake_time);
        } else {
            Logger.debug(TAG, "sleepTimeInfo =" + sleepTimeInfo);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("deviceType", 2);
            // deep_hour * 3600 + deep_min * 60 equals deep_sleep_time * 60, since the hours and
            // minutes were split from that value.
            int deepSleep = deep_hour * 3600 + deep_min * 60;
            object.put("deepSleep", deepSleep);
            object.put("lightSleep", light_hour * 3600 + light_min * 60);
            long effectDuration = deepSleep + light_hour * 3600 + light_min * 60;
            object.put("effectDuration", effectDuration);
            object.put("duration", total_hour * 3600);
            object.put("takeOff", total_hour * 3600 - effectDuration);

            if (sleepTimeInfo != null) {
                int beginTime = sleepTimeInfo.getBeginTime();
                int endTime = sleepTimeInfo.getEndTime();
                Calendar calendar = Calendar.getInstance();
                int sleepYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so it is raised by one before it goes into the
                // date string.
                int sleepMonth = calendar.get(Calendar.MONTH);
                int sleepDay = calendar.get(Calendar.DAY_OF_MONTH);
                if (sleepMonth == 12) {
                    sleepMonth = 0;
                } else {
                    sleepMonth++;
                }

                // endTime is minutes after midnight on today's date; for example, 450 gives
                // "7:30".
                String date = sleepYear + "-" + sleepMonth + "-" + sleepDay + " " + endTime / 60 + ":" + endTime % 60;
                String endAt = toTimestamp(date);
                Log.i("test", "endStamp == " + endAt);

                int startTime_hour = beginTime / 60;
                int startTime_min = beginTime % 60;
                // A start hour after 18 counts as the previous evening, for example beginTime 1380
                // gives 23:0 on the day before. Hour 18 itself stays on today. Setting the day to
                // sleepDay - 1 on day 1 rolls back into the previous month, because Calendar is
                // lenient by default.
                if (startTime_hour > 18) {
                    calendar.set(Calendar.DAY_OF_MONTH, sleepDay - 1);
                    sleepYear = calendar.get(Calendar.YEAR);
                    sleepMonth = calendar.get(Calendar.MONTH);
                    if (sleepMonth == 12) {
                        sleepMonth = 0;
                    } else {
                        sleepMonth++;
                    }
                    sleepDay = calendar.get(Calendar.DAY_OF_MONTH);

                }
                String start_date = sleepYear + "-" + sleepMonth + "-" + sleepDay + " " + startTime_hour + ":" + startTime_min;
                String startAt = toTimestamp(start_date);
                Log.i("test", "startStamp == " + startAt);
                object.put("start_at", startAt);
                object.put("end_at", endAt);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dataCallback != null) {
            dataCallback.onParseCallback(0, object.toString(), true);
        }
    }

    /**
     * Queries a fixed day key rather than today and only logs the total rounded to one decimal.
     */
    private void logSleepTotal() {
        SleepTimeInfo sleepTimeInfo = sqlOperate.querySleepInfo("20170731");
        int total_time;
        if (sleepTimeInfo != null) {
            total_time = sleepTimeInfo.getSleepTotalTime();
            double total_hour = total_time / 60.0f;
            DecimalFormat dfs = new DecimalFormat("0.0");
            String total_number1 = dfs.format(total_hour);
            String total_hour_str1 = total_number1;
            if (total_number1.equals("0.0"))
                total_hour_str1 = "0";
            Logger.debug(TAG, "total_hour_str1 =" + total_hour_str1);
        }
    }

    /**
     * Returns today as yyyyMMdd in the default time zone, the key used for the SDK step and rate
     * queries.
     */
    private String getTodayDate() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String strDate = format.format(date);
        Logger.error(TAG, "格式化后的日期：" + strDate);
        return strDate;
    }

    /**
     * Sends today's stored step totals. If there is no record, the previous field values go out
     * with startMinutes set to "".
     */
    private void reportStepData() {
        if (stepReported) {
            return;
        }
        stepReported = true;
        String date = getTodayDate();
        StepInfo stepInfo = sqlOperate.queryStepInfo(date);
        String startMinutes = "";
        if (stepInfo != null) {
            stepCount = stepInfo.getStep();
            distance = stepInfo.getDistance() * 1000;
            calories = stepInfo.getCalories();
            startMinutes = stepInfo.getDate();
        }
        Logger.debug("onStepHandler", "mSteps =" + stepCount + ",mDistance =" + distance + ",mCalories =" + calories);
        JSONObject object = new JSONObject();
        try {
            object.put("deviceType", 1);
            object.put("step", stepCount);
            object.put("calorie", calories);
            object.put("dist", distance);
            object.put("startMinutes", startMinutes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "mIDeviceCallback  =" + dataCallback);
        if (dataCallback != null) {
            dataCallback.onParseCallback(0, object.toString(), true);
        }
    }

    /**
     * The average rate is 0 when the SDK has no record for today.
     */
    private void reportRateData() {
        if (rateReported) {
            return;
        }
        RateOneDayInfo oneDayInfo = null;
        String date = getTodayDate();
        oneDayInfo = sqlOperate.queryRateOneDayMainInfo(date);
        Logger.error(TAG, "rateOneDayInfo============：" + oneDayInfo);
        int avgRate = 0;
        if (oneDayInfo != null) {
            avgRate = oneDayInfo.getVerageRate();
            Log.d(TAG, "getRate =" + oneDayInfo.getRate());
        }
        Log.d(TAG, "getVerageRate =" + avgRate);
        JSONObject object = new JSONObject();
        try {
            object.put("deviceType", 8);
            object.put("HeartRate", avgRate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (dataCallback != null) {
            dataCallback.onParseCallback(0, object.toString(), true);
        }
    }

    /**
     * The flag is set before the null check, so a null record still uses up the single report and
     * sends the previous totals.
     */
    private StepChangeListener mOnStepChangeListener = new StepChangeListener() {
        @Override
        public void onStepChange(StepOneDayAllInfo stepOneDayAllInfo) {
            if (stepReported) {
                return;
            }
            stepReported = true;
            Logger.debug(TAG, "mOnStepChangeListener StepOneDayAllInfo =" + stepOneDayAllInfo);
            String startMinutes = "";
            if (stepOneDayAllInfo != null) {
                stepCount = stepOneDayAllInfo.getStep();
                distance = stepOneDayAllInfo.getDistance() * 1000;
                calories = stepOneDayAllInfo.getCalories();
                runSteps = stepOneDayAllInfo.getRunSteps();
                runCalories = stepOneDayAllInfo.getRunCalories();
                runDistance = stepOneDayAllInfo.getRunDistance();
                runDurationTime = stepOneDayAllInfo.getRunDurationTime();
                walkSteps = stepOneDayAllInfo.getWalkSteps();
                walkCalories = stepOneDayAllInfo.getWalkCalories();
                walkDistance = stepOneDayAllInfo.getWalkDistance();
                walkDurationTime = stepOneDayAllInfo.getWalkDurationTime();
                startMinutes = stepOneDayAllInfo.getCalendar();
            }
            JSONObject object = new JSONObject();
            try {
                object.put("deviceType", 1);
                object.put("step", stepCount);
                object.put("calorie", calories);
                object.put("dist", distance);
                object.put("startMinutes", startMinutes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.debug(TAG, "mIDeviceCallback  =" + dataCallback);
            if (dataCallback != null) {
                dataCallback.onParseCallback(0, object.toString(), true);
            }
        }
    };

    /**
     * The flag is set only when dataCallback exists, so readings that arrive before a DataCallback
     * is stored do not use up the single report. RRi is not used.
     */
    private RateChangeListener mOnRateListener = new RateChangeListener() {
        @Override
        public void onRateChange(int tempRate, int RRi) {
            if (rateReported) {
                return;
            }
            Log.i(TAG, "Rate_tempRate =" + tempRate);
            JSONObject object = new JSONObject();
            try {
                object.put("deviceType", 8);
                object.put("HeartRate", tempRate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (dataCallback != null) {
                dataCallback.onParseCallback(0, object.toString(), true);
                rateReported = true;
            }
        }
    };

    /**
     * Posts instead of calling directly, so updateSleepInfo runs on the handler's thread.
     */
    private SleepChangeListener mOnSleepChangeListener = new SleepChangeListener() {
        @Override
        public void onSleepChange() {
            handler.sendEmptyMessage(MSG_SLEEP_UI);
        }
    };

    private Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(pendingRunnable);
        }
    };

    /**
     * The result code is only logged. Every server callback leads to a firmware-version check.
     */
    @Override
    public void OnServerCallback(int result) {
        Log.d(TAG, "服务器回调 OnServerCallback status =" + result);
        handler.sendEmptyMessage(MSG_FIRMWARE_CHECK);
    }

    /**
     * On status 39 with a connect still pending, it fetches bleService if initDevice found none,
     * connects to deviceMac again and clears the pending flag so this happens once.
     */
    @Override
    public void OnServiceStatuslt(int errorStatus) {
        Logger.error(TAG, "=====status=========== " + errorStatus);
        if (errorStatus == 39) {
             if (pendingConnect) {
                if (bleService == null) {
                    bleService = bleOperate.getBleService();
                    bleService.setICallback(this);
                }
                bleOperate.connect(deviceMac);
                pendingConnect = false;
            }

        }
    }

    @Override
    public void onCharacteristicWriteCallback(int status) {
        Log.d(TAG, "Write System callback status = " + status);
    }

    /**
     * Logs the payload as two uppercase hex digits per byte; for example bytes 0x0A and (byte)
     * 0xFF become "0AFF". Results 32, 33 and 34 are passed on to the handler as messages.
     */
    @Override
    public void OnDataResult(boolean isDataOption, int result, byte[] data) {
        Logger.debug(TAG, "OnDataResult =" + result);
        if (data != null && data.length > 0) {
            final StringBuilder hex = new StringBuilder(data.length);
            for (byte byteChar : data)
                hex.append(String.format("%02X", byteChar));
            Logger.debug(TAG, "BLE---->APK data =" + hex.toString());
        }
        if (result == 32) {
            handler.sendEmptyMessage(MSG_SEND_APDU);
        } else if (result == 33) {
            handler.sendEmptyMessage(MSG_EVENT_23);
        } else if (result == 34) {
            handler.sendEmptyMessage(MSG_CLOSE_CHANNEL);
        }
    }

    @Override
    public void OnResult(boolean isOK, int result) {
        Logger.error(TAG, "result=" + isOK + ",status=" + result);
        // status codes reported by the SDK
        switch (result) {
            // Sync commands are posted 20 ms later rather than sent from inside this callback, so
            // they run on the handler thread after it returns.
            case 2:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commandWriter.syncAllSleepData();
                    }
                }, 20);
                break;
            case 5:
                handler.sendEmptyMessageDelayed(MSG_STEP_SYNC, 20);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commandWriter.syncAllRateData();
                    }
                }, 20);
                break;
            case 6:
                 // Reports services discovered with a null device and state 0x03, then sends the
                 // user settings after 20 ms.
                 if (connectCallback != null) {
                    connectCallback.onServicesDiscovered(null, 0x03);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setUserInfo();
                    }
                }, 20);
                break;
            case 8:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commandWriter.syncAllStepData();
                    }
                }, 20);
                break;
            case 19:
                handler.sendEmptyMessage(MSG_CONNECT_FAILURE);
                break;
            case 20:
                // Deletes all SDK tables before reporting the connection with state 0x02.
                sqlOperate.isDeleteAllSQLTable();
                if (connectCallback != null) {
                    connectCallback.onConnectSuccess(null, 0x02);
                }
                break;
            case 21:
                Log.d(TAG,"摇一摇拍照");
                break;
            case 23:
                Log.d(TAG, "====OFFLINE_RATE_SYNC_OK====");
                handler.sendEmptyMessage(MSG_RATE_SYNC_DONE);
                break;
            case 36:
                // Results 36 and 37 send the vibration command with arguments 0x01 and 0x05.
                commandWriter.sendQQWeChatVibrationCommand(0X01);
                break;
            case 37:
                commandWriter.sendQQWeChatVibrationCommand(0X05);
                break;
            case 40:
                Log.d(TAG, "没设置过密码，请设置4位数字密码");
                break;
            case 41:
                Log.d(TAG, "已设置过密码，请输入已设置的4位数字密码");
                break;
            case 42:
                Log.d(TAG, "验证成功或者设置密码成功");
                break;
            case 43:
                Log.d(TAG, "验证失败或者设置密码失败，请重新输入4位数字密码，如果已设置过密码，请输入已设置的密码");
                break;
            case 44:
                Log.d(TAG, "游泳数据同步中");
                break;
            case 45:
                Log.d(TAG, "游泳数据同步完成");
                handler.sendEmptyMessage(MSG_SWIM_SYNC_DONE);
                break;
            case 46:
                Log.d(TAG, "血压数据同步中");
                break;
            case 47:
                Log.d(TAG, "血压数据同步完成");
                handler.sendEmptyMessage(MSG_BP_SYNC_DONE);
                break;
            case 52:
                Log.d(TAG, "音乐播放/暂停");
                break;
            case 53:
                Log.d(TAG, "音乐下一首");
                break;
            case 54:
                Log.d(TAG, "音乐上一首");
                break;
            case 55:
                Log.d(TAG, "跳绳数据同步中");
                break;
            case 56:
                Log.d(TAG, "跳绳数据同步完成");
                break;
            case 57:
                Log.d(TAG, "打开相机ok");
                break;
            case 58:
                Log.d(TAG, "关闭相机ok");
                break;
            default:
                break;
        }
    }

    /**
     * Always returns null.
     */
    @Override
    public String parse(int result, String address) {
        return null;
    }

    /**
     * Each hit is filtered on its own thread. In the condition, deviceName is still the field,
     * because the local copy is declared only inside the block. Results are keyed "name:mac", so
     * repeat hits of one device are kept once, and the map's "device" entry is null.
     */
    @Override
    public void LeScanCallback(final BluetoothDevice device, final int rssi) {
        Logger.error(TAG, "bluetoothDevice ================== " + device.getName());
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (device != null && device.getName() != null && device.getName().contains(deviceName)) {
                    String deviceName = device.getName();
                    String deviceMac = device.getAddress();
                    HashMap deviceMap = new HashMap<>();
                    deviceMap.put("device",null);
                    deviceMap.put("name",deviceName);
                    deviceMap.put("mac",deviceMac);
                    if (!scanResults.containsKey(deviceName + ":" + deviceMac)) {
                        scanResults.put(deviceName + ":" + deviceMac, deviceMap);
                    }
                }
            }
        }).start();
    }

    @Override
    public void onControlDialCallback(boolean isOK, int what, int arg1) {

    }

    @Override
    public void onIbeaconWriteCallback(boolean isOK, int what, int status, String deviceAddress) {

    }

    @Override
    public void onQueryDialModeCallback(boolean isOK, int what, int status, int dialId) {

    }

    /**
     * Disconnects through the SDK and unregisters the status receiver. The updates receiver stays
     * registered.
     */
    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        bleOperate.disConnect();
        if (statusReceiverRegistered) {
            mContext.unregisterReceiver(statusReceiver);
            statusReceiverRegistered = false;
        }
    }

    /**
     * Clearing scanResults first means the timer hands over only this scan's hits.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void scanBluetooth(final ScanCallback2 scanCallback, long scanTime) {
        this.scanCallback = scanCallback;
        scanResults.clear();
        setScanning(true, scanTime);

    }

    /**
     * Cancels the timer, so onScanResult is not called; hits gathered so far stay in scanResults.
     */
    @Override
    public void stopScanBluetooth() {
        scanCount = 0;
        if (scanTimeoutTask != null) {
            handler.removeCallbacks(scanTimeoutTask);
        }
        scanning = false;
        bleOperate.stopLeScan();
        Logger.error(TAG, "stopScanBluetooth 1 ");

    }

    /**
     * Clears both report flags, so each connection reports steps and heart rate once again. It
     * sets pendingConnect so a later service status 39 can repeat the connect. initDevice runs on
     * every call and sets the SDK listeners again; receivers already registered are not
     * registered again. deviceMac must already be set through setDevice or setDeviceMac.
     */
    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanCallback, Activity activity, View view) {
        Logger.error(TAG, "connextDevice deviceMac====" + deviceMac);
        this.connectCallback = connectCallback;
        this.scanCallback = scanCallback;
        pendingConnect = true;
        stepReported = false;
        rateReported = false;
        initDevice();
        boolean isConnect = bleOperate.connect(deviceMac);
        Logger.error(TAG, "===isConnect====" + isConnect);
    }

    /**
     * Each of these methods only stores dataCallback. The callback stored most recently receives
     * every later JSON report.
     */
    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] data) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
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

    /**
     * Runs from the constructor. It caches the preferences editor and registers this object as the
     * SDK's scan listener, which is enough for scanning before any connect.
     */
    public void initSDK() {
        pendingConnect = false;
        settings = mContext.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        settingsEditor = settings.edit();
        bleOperate = BLEServiceOperate.getInstance(mContext);
        bleOperate.isSupportBle4_0();
        bleOperate.setDeviceScanListener(this);
    }

    /**
     * 获取当前天数，前一天流程
     */
    private void checkDayRollover() {
        // first_open_apk is read before it is cleared. On first open only today's numbers are
        // stored. The same DAY_OF_YEAR returns with no change. lastday 100 to current 101, or any
        // move to day 1, posts MSG_UPDATE_SQL. lastday 100 to current 103 saves the stored day's
        // steps and resets the hourly counters.
        SharedPreferences prefs = mContext.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        boolean openapk = prefs.getBoolean("first_open_apk", true);
        settingsEditor.putBoolean("first_open_apk", false);
        settingsEditor.commit();
        int lastday = prefs.getInt("last_day_number", 0);
        String preCalendar = prefs.getString("last_day_calendar", "20101201");

        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_YEAR);//应用级别当前天数

        String currentCalendar = CalendarUtils.getCalendar(0);

        if (openapk) {
            settingsEditor = prefs.edit();
        } else {
            if (currentDay == lastday) {
                Log.d("b1offline", "currentDay == lastDay");
                return;
            } else {
                if (lastday + 1 != currentDay && currentDay != 1) {
                    sqlOperate.insertLastDayStepSQL(preCalendar);
                    sqlOperate.querySleepInfo(CalendarUtils.getCalendar(0));
                    settingsEditor.putInt("unfinish_hour_step", 0);
                    settingsEditor.putInt("unfinish_hour_value", 0);
                    settingsEditor.putInt("last_hour_step", 0);
                    settingsEditor.commit();
                } else {
                    handler.sendEmptyMessage(MSG_UPDATE_SQL);
                }
            }
        }

        settingsEditor.putInt("last_day_number", currentDay);
        settingsEditor.putString("last_day_calendar", currentCalendar);
        settingsEditor.commit();
    }

    /**
     * Sends height and weight from userData with fixed values: gender code 5, step target 10000,
     * 12-hour display, user clock and step length 150. It needs commandWriter, so it must run
     * after initDevice; OnResult status 6 posts it.
     */
    public void setUserInfo() {
        int stepLen = 150;
        int gender = 5;
        boolean is12Hours = true;
        //用户设置的时钟
        boolean isUserClock = true;
        int stepTarget = 10000;
        commandWriter.sendStepLenAndWeightToBLE(userData.getHeight(), userData.getWeight(), gender, stepTarget, is12Hours, isUserClock, stepLen);
    }

    /**
     * Goes through the setters so the local copies that the scan filter and connect use match the
     * base class.
     */
    @Override
    public void setDevice(String deviceName, String deviceMac) {
        super.setDevice(deviceName, deviceMac);
        Logger.error(TAG, "deviceName   "+ deviceName);
        Logger.error(TAG, "deviceMac  "+deviceMac );
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    /**
     * Keeps the local filter name in step with the base class.
     */
    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    /**
     * Keeps the local MAC that connectDevice uses in step with the base class.
     */
    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.deviceMac = deviceMac;
    }
}
