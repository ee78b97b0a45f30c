/*
 * Adapts a vendor pedometer SDK to the BaseBleDevice contract: it scans for devices, connects by
 * MAC, and turns step and sleep data into JSON strings for a DataCallback. A scan collects
 * matching devices into scanResults from LeScanCallback on worker threads and reports them only
 * when a timeout Runnable fires. connectDevice wires the SDK services, listeners and receiver,
 * then connects; OnServiceStatuslt repeats the connect once the BLE service reports ready while a
 * connect is still pending. OnResult and OnDataResult turn numeric SDK statuses into follow-up
 * sync commands or messages on handler6, which runs the sleep report, history update and
 * secure-channel steps. Step and sleep payloads reach dataCallback.onParseCallback with deviceType
 * 1 and 2.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.DeviceScanInterfacer;
import com.yc.pedometer.sdk.ICallback;
import com.yc.pedometer.sdk.OnServerCallbackListener;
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
 * 尤特计步器
 *
 * @see BaseBleDevice
 *
 */
public class PedometerBleManager extends BaseBleDevice implements DeviceScanInterfacer, ICallback, OnServerCallbackListener, ServiceStatusCallback {
    /**
     * 设备数据监听
     *
     */
    private DataCallback dataCallback;
    /**
     * 蓝牙连接回调
     *
     */
    private ConnectCallback connectCallback;
    /**
     * 蓝牙搜索回调
     */
    private ScanCallback2 scanCallback;
    /**
     * 日志标准字
     */
    private final String TAG = PedometerBleManager.class.getSimpleName();


    // 协议相关
    private final String apduSelect = "00a4040008A000000333010101000003330101010000333010101000033301010100003330101010000033301010100333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100a4040008A0000003330101010000033301010100003330101010000333010101000033301010100000333010101003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101";

    /**
     * bleOperate, settings and editor are set by initSDK during construction; the other SDK
     * handles are set only in setupDataServices, so they stay null until connectDevice runs
     * (bleService may also be filled in later by OnServiceStatuslt).
     */
    private BluetoothLeService bleService;
    private BLEServiceOperate bleOperate;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private WriteCommandToBLE commandWriter;
    private UTESQLOperate sqlOperate;
    private Updates updates;
    private DataProcessing dataProcessing;


    /**
     * 蓝牙设备搜索
     */
    private boolean scanning;
    /**
     * The run and walk fields are refreshed by stepListener, but only step, distance and calorie
     * go into the JSON it sends.
     */
    private int runSteps;
    private int runCalories;
    private int runDuration;
    private int walkSteps;
    private int walkCalories;
    private int walkDurationTime;
    private float runDistance;
    private float walkDistance;
    private Context context1;
    private int scanCount = 0;
    /**
     * Last reported step totals; if onStepChange receives null, these earlier values are sent
     * again.
     */
    private int step = 0;
    private float distance = 0f;
    private int calorie = 0;
    /**
     * Set by connectDevice and cleared by setScanning, initSDK or the first OnServiceStatuslt
     * status 39, so the deferred connect runs at most once per connectDevice call.
     */
    private boolean connecting = false;
    /**
     * Keeps registerBleReceiver and closeBluetoothGatt paired, so receiver is registered once and
     * unregistered only while registered.
     */
    private boolean receiverRegistered = false;
    private boolean updatesReceiverRegistered = false;
    /**
     * The pending scan timeout, kept so a new scan or stopScanBluetooth can cancel it before it
     * reports results.
     */
    private Runnable scanTimeoutTask;

    /*******************************************************************************************/

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public PedometerBleManager(Context context) {
        // Delegates with a null config, leaving its handling to the base constructor.
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param config  配置信息
     */
    public PedometerBleManager(Context context, DeviceConfig config) {
        super(context, config);
        context1 = context;
        // Field initializers have already run after super() returns, so these calls push the
        // default name "M6" and the empty MAC into the base class through the overriding setters.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        // Prepares preferences and the scan listener now, so scanBluetooth works before any
        // connect.
        initSDK();

    }

    /**
     * Parses a "yyyy-MM-dd HH:mm" string in the default time zone and returns epoch milliseconds
     * as a decimal string. Unpadded fields such as a one-digit month or minute are accepted by
     * this numeric pattern. On a parse failure the trace is printed and an empty string is
     * returned.
     */
    private String parseTimeMillis(String dateString) {
        String res = "";
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            res = String.valueOf(date.getTime());
        }
        return res;
    }

    /**
     * deviceName is the substring LeScanCallback filters names by; deviceMac is the address every
     * connect call targets.
     */
    private String deviceName = "M6";
    private String deviceMac = "";

    /**
     * 设置搜索
     *
     * @param enable 是否搜索
     */
    private void setScanning(boolean enable, long timeoutMillis) {
        // Starting or stopping a scan cancels any deferred connect, so OnServiceStatuslt will not
        // connect mid-scan.
        connecting = false;
        // Cancelling first leaves at most one timeout pending, even when scans are restarted back
        // to back.
        if (scanTimeoutTask != null) {
            handler6.removeCallbacks(scanTimeoutTask);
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
            // Results are delivered once, when this timeout fires, not per device found; stopping
            // the scan first via stopScanBluetooth means they are never delivered.
            handler6.postDelayed(scanTimeoutTask, timeoutMillis);
            scanning = true;
            bleOperate.startLeScan();
        } else {
            scanning = false;
            bleOperate.stopLeScan();

        }
    }

    private void setupDataServices() {
        // Runs on every connectDevice call; the setter calls simply replace earlier listeners, and
        // both receiver registrations are guarded by flags so repeats are harmless.
        sqlOperate = UTESQLOperate.getInstance(context1);
        //设置BLE 状态监听
        bleOperate.setServiceStatusCallback(this);
        // 获取BLE服务
        bleService = bleOperate.getBleService();
        // The service may not be bound yet; OnServiceStatuslt fetches it and sets the callback
        // later if it is still null.
        if (bleService != null) {
            bleService.setICallback(this);
        }
        //电池及版本广播
        registerBleReceiver();

        //APDU协议相关
        commandWriter = WriteCommandToBLE.getInstance(context1);
        updates = Updates.getInstance(context1);
        // Updates gets handler6, the same handler that later processes MSG_VERSION_CHECK after
        // OnServerCallback.
        updates.setHandler(handler6);
        if (!updatesReceiverRegistered) {
            updates.registerBroadcastReceiver();
            updatesReceiverRegistered = true;
        }
        updates.setOnServerCallbackListener(this);
        Logger.debug(TAG, "initSdk   mUpdates  =" + updates);

        dataProcessing = DataProcessing.getInstance(context1);
        //计步监听
        dataProcessing.setOnStepChangeListener(stepListener);
        dataProcessing.setOnSleepChangeListener(sleepListener);
        //计步执行程序日期变化
        handleDayChange();

    }

    private void registerBleReceiver() {
        // Skipping a second registration keeps one registration for the single unregister in
        // closeBluetoothGatt.
        if (receiverRegistered) {
            return;
        }
        // 注册广播
        final IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalVariable.READ_BATTERY_ACTION);
        filter.addAction(GlobalVariable.READ_BLE_VERSION_ACTION);

        context1.registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    /**
     * Reads today's sleep record and sends it as JSON in seconds: deep and light sleep, their sum
     * as effectDuration, total duration, and takeOff as the rest of the total. With no record
     * every value is 0 and start_at and end_at are left out.
     */
    private void reportSleepInfo() {
        SleepTimeInfo sleepTimeInfo = sqlOperate.querySleepInfo(CalendarUtils.getCalendar(0));
        String total_hour_str = "";
        Logger.debug(TAG, "querySleepInfo =" + sleepTimeInfo);
        int deepSleepHour = 0;
        int deepSleepMinute = 0;
        int lightSleepHour = 0;
        int lightSleepMinute = 0;
        double totalSleeph = 0;

        if (null != sleepTimeInfo) {


            int deepSleepMinutes = sleepTimeInfo.getDeepTime();
            int lightSleepMinutes = sleepTimeInfo.getLightTime();
            int wakeSleepCount = sleepTimeInfo.getAwakeCount();
            int totalSleepMinutes = sleepTimeInfo.getSleepTotalTime();

            int[] sleepStatueArray = sleepTimeInfo.getSleepStatueArray();
            int[] timeArray = sleepTimeInfo.getDurationTimeArray();
            int[] timePointArray = sleepTimeInfo.getTimePointArray();

            for (int i = 0; i < timeArray.length; i++) {
                Logger.debug(TAG, "timeArray =" + i + timeArray[i]);

            }
            for (int i = 0; i < timePointArray.length; i++) {
                Logger.debug(TAG, "timePointArray =" + i + timePointArray[i]);

            }
            // Float division keeps fractional hours, e.g. 430 minutes gives about 7.1667.
            totalSleeph = totalSleepMinutes / 60f;

            // Formatted to one decimal, e.g. 7.1667 becomes "7.2"; a zero total becomes "0"
            // instead of "0.0".
            DecimalFormat df = new DecimalFormat("0.0");
            total_hour_str = df.format(totalSleeph);
            if(total_hour_str .equals("0.0")){
                total_hour_str = "0";
            }
            // Splits minutes into hours plus remainder, e.g. 95 light minutes gives 1 hour and 35
            // minutes.
            lightSleepHour = lightSleepMinutes / 60;
            lightSleepMinute = lightSleepMinutes - (lightSleepHour * 60);
            deepSleepHour = deepSleepMinutes / 60;
            deepSleepMinute = deepSleepMinutes - (deepSleepHour * 60);


        } else {
            Logger.debug(TAG, "sleepTimeInfo =" + sleepTimeInfo);
        }

        JSONObject object = new JSONObject();

        try {
            object.put("deviceType", 2);
            // Recombined into seconds: 1 hour 35 minutes gives 3600 + 2100 = 5700, the same as
            // minutes times 60.
            object.put("deepSleep", deepSleepHour * 60 * 60 + deepSleepMinute * 60);
            object.put("lightSleep", lightSleepHour * 60 * 60 + lightSleepMinute * 60);
            object.put("effectDuration", deepSleepHour * 60 * 60 + deepSleepMinute * 60 + lightSleepHour * 60 * 60 + lightSleepMinute * 60);
            // Derived from float hours, so 430 minutes gives about 25800 and may carry float
            // rounding, unlike the integer fields above.
            object.put("duration", totalSleeph * 3600);
            // Seconds of the sleep span not counted as deep or light sleep.
            object.put("takeOff", totalSleeph * 3600 - (deepSleepHour * 60 * 60 + deepSleepMinute * 60 + lightSleepHour * 60 * 60 + lightSleepMinute * 60));
            if(sleepTimeInfo != null){
                // The code treats begin and end as minutes since midnight: /60 gives the hour and
                // %60 the minute, e.g. 450 gives 7:30.
                int starttime1 = sleepTimeInfo.getBeginTime();
                int endtime1 = sleepTimeInfo.getEndTime();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so the value is shifted to the 1 to 12 form used
                // in the date string below.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                month = month == 12 ? 0 : month + 1;
                // The end time is always stamped on today's date.
                String endTime = parseTimeMillis(year + "-" + month + "-" + day + " " + endtime1 / 60 + ":" + endtime1 % 60);
                Log.i("test", "endStamp == " + endTime);
                // Despite the names, these hold the start hour and minute.
                int endtimeH1 =  starttime1 / 60;
                int endtimeM1 = starttime1 % 60;
                int newYear = year;
                int newMonth = month;
                int newDay = day;
                // 入睡时间在18点之后，按前一天计算
                if(endtimeH1 > 18){
                    day = day-1;
                    calendar.set(Calendar.DAY_OF_MONTH,day);
                    newYear = calendar.get(Calendar.YEAR);
                    newMonth = calendar.get(Calendar.MONTH);
                    newDay = calendar.get(Calendar.DAY_OF_MONTH);
                    newMonth = newMonth == 12 ? 0 : newMonth + 1;
                }
                // Both stamps are epoch-millisecond strings, or empty when parsing fails.
                String startTime = parseTimeMillis(newYear + "-" + newMonth + "-" + newDay + " " + endtimeH1 + ":" + endtimeM1);
                Log.i("test", "startStamp == " + startTime);
                object.put("start_at",startTime);
                object.put("end_at",endTime);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // deviceType 2 marks this as sleep data; step payloads use 1.
        if (dataCallback != null) {
            dataCallback.onParseCallback(0, object.toString(), true);
        }
    }

    /**
     * Looks up three fixed day keys and only logs them and the first one's total hours; nothing is
     * sent to dataCallback.
     */
    private void logRecentSleep() {
        String total_hour_str1 = "";
        SleepTimeInfo sleepTimeInfo1 = sqlOperate.querySleepInfo("20170731");
        SleepTimeInfo sleepTimeInfo2 = sqlOperate.querySleepInfo("20170730");
        SleepTimeInfo sleepTimeInfo3 = sqlOperate.querySleepInfo("20170728");

        Logger.debug(TAG, "sleepTimeInfo1 =" + sleepTimeInfo1);
        Logger.debug(TAG, "sleepTimeInfo2 =" + sleepTimeInfo2);
        Logger.debug(TAG, "sleepTimeInfo3 =" + sleepTimeInfo3);

        if (null != sleepTimeInfo1) {
            // 睡眠时间
            int totalSleepMinutes1 = sleepTimeInfo1.getSleepTotalTime();
            double totalSleeph1 = totalSleepMinutes1 / 60f;
            DecimalFormat df1 = new DecimalFormat("0.0");
            total_hour_str1 = df1.format(totalSleeph1);
            if(total_hour_str1 .equals("0.0")){
                total_hour_str1 = "0";
            }
            Logger.debug(TAG, "total_hour_str1 =" + total_hour_str1);
        } else {
            Logger.debug(TAG, "sleepTimeInfo1 =" + sleepTimeInfo1);

        }

    }

    /**
     * Uses the stored day-of-year to detect a new day. First launch only records today. The same
     * day returns early without writing anything. The next day, or day 1 of a year, posts
     * UPDATE_HISTORY_MSG. Any longer gap stores the last saved day's steps via
     * insertLastDayStepSQL and zeroes the hourly counters. E.g. last 120 and now 121 posts the
     * message; last 120 and now 125 takes the gap branch.
     */
    private void handleDayChange() {
        /**
         * 将前一天最终步数存入数据库同时重置步数
         */
        SharedPreferences mSettings = context1.getSharedPreferences(
                GlobalVariable.SettingSP, Activity.MODE_PRIVATE);
        boolean firstOpenApk = mSettings.getBoolean("first_open_apk", true);
        // firstOpenApk was read before this clear, so only the very first call ever takes the
        // first-launch branch.
        editor.putBoolean("first_open_apk", false);
        editor.commit();

        // Defaults apply when nothing is stored yet: day 0 and a fixed calendar string.
        int lastDay = mSettings.getInt("last_day_number", 0);// 获取上一次的日期，没有则为0
        String lastDayStr = mSettings.getString("last_day_calendar", "20101201");

        Calendar c = Calendar.getInstance();
        int currentDay = c.get(Calendar.DAY_OF_YEAR);
        String currentDayStr = CalendarUtils.getCalendar(0);

        if (firstOpenApk) {
            // Replaces the shared editor with a new one on the same preferences file, so the
            // writes below still land in GlobalVariable.SettingSP.
            editor = mSettings.edit();
        } else {
            if (currentDay == lastDay) {
                Log.d("b1offline", "currentDay == lastDay");
                return;
            } else if (lastDay + 1 == currentDay || currentDay == 1) {
                handler6.sendEmptyMessage(UPDATE_HISTORY_MSG);
            } else {
                sqlOperate.insertLastDayStepSQL(lastDayStr);
                SleepTimeInfo sleepTimeInfo = sqlOperate.querySleepInfo(CalendarUtils.getCalendar(0));

                editor.putInt("unfinish_hour_step", 0);
                editor.putInt("unfinish_hour_value", 0);
                editor.putInt("last_hour_step", 0);
                editor.commit();
            }
        }
        // Saved so the next call can compare against today.
        editor.putInt("last_day_number", currentDay);// 保存上次命令的日期
        editor.putString("last_day_calendar", currentDayStr);// 保存上次命令的日期
        editor.commit();

    }

    /**
     * Today's date as a yyyyMMdd string in the default time zone, also written to the error log.
     */
    private String formatToday() {
        Date date = new Date();
        String today = new SimpleDateFormat("yyyyMMdd").format(date);
        Logger.error(TAG, "格式化后的日期：" + today);
        return today;
    }

    /**
     * Called from the constructor; it also clears any pending connect and registers this object as
     * the scan listener, so LeScanCallback receives scan hits.
     */
    public void initSDK() {
        connecting = false;
        settings = context1.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        editor = settings.edit();
        bleOperate = BLEServiceOperate.getInstance(context1);
        bleOperate.isSupportBle4_0();
        bleOperate.setDeviceScanListener(this);
    }


    /******************************************************************************************/
    // 以下所有私有常量
    /**
     * 更新睡眠界面消息
     */
    private final int UPDATE_SLEEP_UI_MSG = 0x01;
    /**
     * 更新睡眠消息
     */
    private final int UPDATE_QUERY_SLEEP_MSG = 0x02;
    /**
     * 更新历史数据消息
     */
    private static final int UPDATE_HISTORY_MSG = 0x03;

    /**
     * Posted by OnResult for status 19.
     */
    private final int MSG_CONNECT_FAILED = 0x12;

    /**
     * Handling this message starts a polling thread for RSSI; each message starts another thread.
     */
    private final int MSG_RSSI = 0x13;
    /**
     * 心率同步完成
     */
    private final int MSG_RATE_SYNC_DONE = 0x15;
    /**
     * 发送apdu
     */
    private final int MSG_SEND_APDU = 0x16;
    /**
     * 同步完成回应
     */
    private final int MSG_SYNC_ACK = 0x17;
    /**
     * 关闭通道
     */
    private final int MSG_CLOSE_CHANNEL = 0x18;
    /**
     * 游泳数据同步完成
     */
    private final int MSG_SWIM_SYNC_DONE = 0x19;
    /**
     * 血压数据同步完成
     */
    private final int MSG_BP_SYNC_DONE = 0x1E;
    /**
     * 服务器返回消息
     */
    private final int MSG_VERSION_CHECK = 0x1F;
    /*******************************************************************************/

    // 回调

    /**
     * 睡眠收包监听
     */
    private SleepChangeListener sleepListener;
    /**
     * 计步收包监听
     */
    private StepChangeListener stepListener;

    /**
     * 处理器
     */
    private Handler handler6 = new Handler() {
        // A Handler built without a Looper is bound to the thread that constructs this object, so
        // every message below runs there, including work posted from SDK callbacks.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SLEEP_UI_MSG:
                    // Triggered by sleepListener, so the sleep report runs on the handler thread
                    // instead of the SDK callback thread.
                    reportSleepInfo();
                    Log.d("getSleepInfo", "UPDATE_SLEEP_UI_MSG");
                    break;
                case UPDATE_QUERY_SLEEP_MSG:
                    logRecentSleep();
                    break;
                case UPDATE_HISTORY_MSG:
                    // Posted by handleDayChange when the day has advanced by exactly one.
                    sqlOperate.updateStepSQL();
                    sqlOperate.updateRateSQL();
                    sqlOperate.isDeleteRefreshTable();
                    break;
                case MSG_CONNECT_FAILED:
                    Logger.info(TAG, "disconnect or connect falie", 0);
                    // Reports the failure with no device argument.
                    connectCallback.onConnectFailure(null);
                    break;
                case MSG_RSSI:
                    /**
                     * 每隔1秒读一次rssi
                     */
                    bleService.setRssiHandler(handler6);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!Thread.interrupted()) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (bleService != null) {
                                    bleService.readRssi();
                                }
                            }
                        }
                    }).start();
                    break;
                case MSG_RATE_SYNC_DONE:
                    Logger.info(TAG, "Rate sync finish");

                    break;

                case MSG_SEND_APDU:
                    // Sends the fixed APDU hex string as bytes; posted by OnDataResult status 32.
                    commandWriter.sendAPDUToBLE(WriteCommandToBLE.hexString2Bytes(apduSelect));
                    break;

                case MSG_CLOSE_CHANNEL:
                    // Posted by OnDataResult status 34.
                    commandWriter.closeBLEchannel();
                    break;

                case MSG_VERSION_CHECK:
                    // Drops any pending pendingTask post, then checks the stored local firmware
                    // version name ("0" when absent) with Updates and only logs the result.
                    if(pendingTask!= null) {
                        handler6.removeCallbacks(pendingTask);
                    }
                    settings = context1.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
                    String current_version = settings.getString("img_local_version_name", "0");
                    int VersionStatus = updates.getBLEVersionStatus(current_version);
                    Log.d(TAG, "固件升级 VersionStatus =" + VersionStatus);

                    break;
            }
        }
    };

    /**
     * 延时回调
     */
    private Runnable pendingTask = new Runnable() {
        // Its only action is removing its own pending posts from handler6.
        @Override
        public void run() {
            handler6.removeCallbacks(pendingTask);
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Held in a field so closeBluetoothGatt unregisters the same instance that
        // registerBleReceiver registered for the battery and version actions.
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * 计步变化回调
     */
    {
        /**
         *  计步变化
         */
        stepListener = new StepChangeListener() {
            // Stores the day totals and sends step, calorie, distance and calendar as JSON.
            // Distance is multiplied by 1000, e.g. 2.5 becomes 2500. With null input, the previous
            // totals are sent and startMinutes is an empty string.
            @Override
            public void onStepChange(StepOneDayAllInfo stepOneDayAllInfo) {
                Logger.debug(TAG, "mOnStepChangeListener StepOneDayAllInfo =" + stepOneDayAllInfo);
                String mCalendar00 = "";

                if (stepOneDayAllInfo != null) {
                    step = stepOneDayAllInfo.getStep();//步数
                    distance = stepOneDayAllInfo.getDistance() * 1000;
                    calorie = stepOneDayAllInfo.getCalories();
                    runSteps = stepOneDayAllInfo.getRunSteps();
                    runCalories = stepOneDayAllInfo.getRunCalories();
                    runDistance = stepOneDayAllInfo.getRunDistance();
                    runDuration = stepOneDayAllInfo.getRunDurationTime();
                    walkSteps = stepOneDayAllInfo.getWalkSteps();
                    walkCalories = stepOneDayAllInfo.getWalkCalories();
                    walkDistance = stepOneDayAllInfo.getWalkDistance();
                    walkDurationTime = stepOneDayAllInfo.getWalkDurationTime();

                    mCalendar00 = stepOneDayAllInfo.getCalendar();

                }
                JSONObject object = new JSONObject();
                try {
                    object.put("deviceType", 1);
                    object.put("step", step);
                    object.put("calorie", calorie);
                    object.put("dist", distance);
                    object.put("startMinutes", mCalendar00);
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
         *  睡眠变化
         */
        sleepListener = new SleepChangeListener() {
            // Hands off to handler6 instead of querying the database on the listener's thread.
            @Override
            public void onSleepChange() {

                handler6.sendEmptyMessage(UPDATE_SLEEP_UI_MSG);

            }
        };

    }

    /**
     * Each hit is handled on a new thread: only devices whose non-null name contains deviceName
     * are kept, keyed as "name:mac" so repeated advertisements add one entry; the "device" value
     * is stored as null.
     */
    @Override
    public void LeScanCallback(final BluetoothDevice bluetoothDevice, int rssi) {

        Logger.error(TAG, "bluetoothDevice ================== " + bluetoothDevice.getName());

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bluetoothDevice != null) {
                    if (bluetoothDevice.getName() != null) {
                        if (bluetoothDevice.getName().contains(deviceName)) {

                            String name = bluetoothDevice.getName();
                            String mac = bluetoothDevice.getAddress();


                            HashMap<String, Object> map = new HashMap<>();
                            map.put("device", null);//空
                            map.put("name", name);
                            map.put("mac", mac);

                            if (!scanResults.containsKey(name + ":" + mac)) {
                                scanResults.put(name + ":" + mac, map);
                            }
                        }
                    }
                }
            }

        }).start();

    }

    /**
     * Logs the payload as uppercase hex, e.g. bytes 0x0A and 0xFF give "0AFF". Statuses 32, 33 and
     * 34 are turned into handler messages; others are only logged.
     */
    @Override
    public void OnDataResult(boolean isSuccess, int status, byte[] data) {
        Log.d(TAG, "OnDataResult =" + status);

        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);

            for (byte byteChar : data)
                stringBuilder.append(String.format("%02X", byteChar));

            Log.d(TAG, "BLE---->APK data =" + stringBuilder.toString());
        }

        if (status == 32) {
            handler6.sendEmptyMessage(MSG_SEND_APDU);

        } else if (status == 33) {
            handler6.sendEmptyMessage(MSG_SYNC_ACK);
        } else if (status == 34) {//SecureChannel Close
            handler6.sendEmptyMessage(MSG_CLOSE_CHANNEL);
        }
    }

    @Override
    public void OnResult(boolean isSuccess, int status) {
        Logger.error(TAG, "result=" + isSuccess + ",status=" + status);
        // Statuses chain the sync: 6 (time synced) reports discovery and sends user info, 8 starts
        // the step sync, 2 (steps done) starts the sleep sync, and 5 (sleep done) queues the sleep
        // query.
        if (status == 2) {
            // 分时步数同步完成
            Logger.error(TAG, "OFFLINE_STEP_SYNC_OK=" + isSuccess + ",status=" + status);
            // The next command is deferred 20 ms through handler6 instead of being sent from
            // inside this callback.
            handler6.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commandWriter.syncAllSleepData();
                }
            }, 20);
        } else if (status == 23) {
            // 实时心率同步完成
            handler6.sendEmptyMessage(MSG_RATE_SYNC_DONE);
        } else if (status == 5) {
            // 睡眠同步完成
            Logger.error(TAG, "OFFLINE_SLEEP_SYNC_OK=" + isSuccess + ",status=" + status);
            // After the same 20 ms delay, logRecentSleep runs on the handler thread.
            handler6.sendEmptyMessageDelayed(UPDATE_QUERY_SLEEP_MSG, 20);


        } else if (status == 8) {
            // 同步全部步数
            handler6.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commandWriter.syncAllStepData();
                }
            }, 20);
        } else if (status == 21) {
            // 摇一摇拍照
            Log.d(TAG, "摇一摇拍照");
        } else if (status == 36) {
            // Statuses 36 and 37 send the vibration command with arguments 1 and 5.
            commandWriter.sendQQWeChatVibrationCommand(1);
        } else if (status == 37) {
            commandWriter.sendQQWeChatVibrationCommand(5);
        } else if (status == 19) {//蓝牙断开
            handler6.sendEmptyMessage(MSG_CONNECT_FAILED);
        } else if (status == 20) {
            if (connectCallback != null) {
                // Status 20 is reported as success with no device and code 2.
                connectCallback.onConnectSuccess(null, 2);
            }

        } else if (status == 6) {
            Logger.error(TAG, "SYNC_TIME_OK=" + isSuccess + ",status=" + status);

            if (connectCallback != null) {
                // Status 6 is reported as discovery with code 3 before user info is sent.
                connectCallback.onServicesDiscovered(null, 3);
            }
            handler6.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUserInfo();

                }
            }, 20);


        } else if (status == 45) {
            Log.d(TAG, "游泳数据同步完成");

            handler6.sendEmptyMessage(MSG_SWIM_SYNC_DONE);

        } else if (status == 44) {
            Log.d(TAG, "游泳数据同步中");

        } else if (status == 47) {
            Log.d(TAG, "血压数据同步完成");

            handler6.sendEmptyMessage(MSG_BP_SYNC_DONE);

        } else if (status == 46) {
            Log.d(TAG, "血压数据同步中");

        } else if (status == 52) {
            Log.d(TAG, "音乐播放/暂停");

        } else if (status == 53) {
            Log.d(TAG, "音乐下一首");

        } else if (status == 54) {
            Log.d(TAG, "音乐上一首");

        } else if (status == 40) {
            Log.d(TAG, "没设置过密码，请设置4位数字密码");

        } else if (status == 41) {
            Log.d(TAG, "已设置过密码，请输入已设置的4位数字密码");

        } else if (status == 42) {
            Log.d(TAG, "验证成功或者设置密码成功");

        } else if (status == 43) {
            Log.d(TAG, "验证失败或者设置密码失败，请重新输入4位数字密码，如果已设置过密码，请输入已设置的密码");

        } else if (status == 55) {
            Log.d(TAG, "跳绳数据同步中");

        } else if (status == 56) {
            Log.d(TAG, "跳绳数据同步完成");

        } else if (status == 57) {
            Log.d(TAG, "打开相机ok");

        } else if (status == 58) {
            Log.d(TAG, "关闭相机ok");

        }

    }


    @Override
    public void OnServerCallback(int status) {
        Log.d(TAG, "服务器回调 OnServerCallback status =" + status);
        handler6.sendEmptyMessage(MSG_VERSION_CHECK);
    }

    @Override
    public void OnServiceStatuslt(int status) {
        // BLE服务启动完成
        if (status == 39 && connecting) {
            if (bleService == null) {
                bleService = bleOperate.getBleService();
                bleService.setICallback(this);
            }
            bleOperate.connect(deviceMac);
            connecting = false;
        }
    }


    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        bleOperate.disConnect();
        if (receiverRegistered) {
            context1.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void connectDevice(ConnectCallback callback1, ScanCallback2 scanCallback1, Activity activity, View progView) {
        Logger.error(TAG, "connextDevice deviceMac====" + deviceMac);
        this.connectCallback = callback1;
        this.scanCallback = scanCallback1;
        connecting = true;
        setupDataServices();
        boolean isConnected = bleOperate.connect(deviceMac);
        Logger.error(TAG, "===isConnected====" + isConnected);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        dataCallback = callback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        dataCallback = callback;
    }

    @Override
    public void onCharacteristicWriteCallback(int status) {
        Log.d(TAG, "Write System callback status = " + status);

    }

    @Override
    public void onControlDialCallback(boolean status, int result, int time) {

    }

    @Override
    public void onIbeaconWriteCallback(boolean state, int op, int len, String response) {

    }

    @Override
    public void onQueryDialModeCallback(boolean status, int result, int position, int day) {

    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        dataCallback = callback;
    }

    @Override
    public String parse(int type, String data) {
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
        dataCallback = callback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
        dataCallback = callback;
    }

    @TargetApi(18)
    @Override
    public void scanBluetooth(ScanCallback2 callback, long timeout) {
        scanCallback = callback;
        scanResults.clear();
        setScanning(true, timeout);
    }

    @Override
    public void setDevice(String name, String mac) {
        super.setDevice(name, mac);
        Logger.error(TAG, "deviceName   " + name);
        Logger.error(TAG, "deviceMac  " + mac);
        setDeviceName(name);
        setDeviceMac(mac);
    }

    @Override
    public void setDeviceMac(String mac) {
        super.setDeviceMac(mac);
        deviceMac = mac;
    }

    @Override
    public void setDeviceName(String name) {
        super.setDeviceName(name);
        deviceName = name;
    }

    /**
     * Sends height and weight from userData with fixed extra arguments; OnResult calls it 20 ms
     * after status 6.
     */
    public void setUserInfo() {
        commandWriter.sendStepLenAndWeightToBLE(userData.getHeight(), userData.getWeight(), 5, 10000, true, true, 150);

    }

    @Override
    public void stopScanBluetooth() {
        scanCount = 0;
        if (scanTimeoutTask != null) {
            handler6.removeCallbacks(scanTimeoutTask);
        }
        scanning = false;
        bleOperate.stopLeScan();
        Logger.error(TAG, "stopScanBluetooth 1 ");
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] data) {
        dataCallback = callback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] data) {
        dataCallback = callback;
    }
}
