/*
 * Drives a wrist band through a vendor controller adapter instead of raw GATT calls. scanBluetooth
 * runs a timed BLE scan and collects devices whose name contains "B3". The setters store the
 * chosen address, and connectDevice hands it to the controller. When the controller reports a
 * connection with code 1, the ConnectCallback is told and getData runs on a new thread, pulling
 * sleep, sport and heart-rate data and sending each as a JSON string to parseCallback. The read,
 * write and notify overrides only store parseCallback, so one of them must be called before the
 * connection succeeds or the data reaches no one.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.lakala.platform.LDSportRecordLKLDecorator;
import com.lakala.platform.device.entity.SportsRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.ldlklsdkcontroller.LDLKLBandControllerAdapter;
import com.landicorp.lklB3.BluetoothConnectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LakalaB3Device extends BaseBluetoothDevice {
    private final String tag3 = LakalaB3Device.class.getSimpleName();
    private Context context3;

    /**
     * Kept equal to the base class's name and MAC by the overridden setters; presetMac is the
     * address sent to the controller on connect.
     */
    private String presetName = "LakalaB3";
    private String presetMac = "";

    /**
     * Built with the application context in the constructor, and built again in connectDevice if
     * it is null.
     */
    private LDLKLBandControllerAdapter bandController;

    private ConnectCallback connectCallback;
    private ScanCallback2 scanCallback;
    private DataCallback parseCallback;
    /**
     * Set to 2 when a connection starts and back to 0 by stopScanBluetooth.
     */
    private int connectState = 0;
    /**
     * Posts the scan-stop task on the main looper after the scan timeout.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private final BluetoothManager bluetoothManager;

    public LakalaB3Device(Context context) {
        this(context, null);
    }

    /**
     * The preset name and MAC go through the overridden setters, so the base class and the local
     * copies start out equal.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public LakalaB3Device(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        context3 = context;
        setDeviceName(presetName);
        setDeviceMac(presetMac);
        bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bandController = new LDLKLBandControllerAdapter(context.getApplicationContext());
    }

    /**
     * Sleep totals in seconds from the history records; getData resets them on each call and adds
     * the current record's totals only when it builds the JSON. startAt and endAt hold epoch
     * milliseconds as strings, or "" when unset or unparsable.
     */
    private int deepSleepSeconds = 0;
    private int lightSleepSeconds = 0;
    private int awakeSeconds = 0;
    private String startAt = "";
    private String endAt = "";

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone and returns epoch milliseconds as a
     * string, or "" if parsing fails. Unpadded fields such as "7" for a minute still parse,
     * because SimpleDateFormat ignores the letter count for numeric fields when parsing.
     */
    private String parseTimeMillis(String timestr) {
        String millis = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = format.parse(timestr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            millis = String.valueOf(date.getTime());
        }
        return millis;
    }

    /**
     * Reads the bytes as a big-endian unsigned number, so {0x01, 0x2C} gives 256 + 44 = 300. An
     * empty array gives 0.
     */
    public int bytes2Int(byte[] value) {
        int res = 0;
        for (int i = 0; i < value.length; i++) {
            res |= (value[i] & 0xff) << (value.length - 1 - i) * 8;
        }
        return res;
    }

    /**
     * The controller disconnect runs on a new thread, so this call returns without waiting for it.
     */
    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        if (bandController != null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    bandController.disConnect();
                }
            };
            thread.start();
        }
    }

    /**
     * The activity and view arguments are not used here. The outcome arrives later through the
     * controller's listener, not as a return value.
     */
    @Override
    public void connectDevice(final ConnectCallback connectCallback, ScanCallback2 scanCallback, Activity activity, View unit) {
        this.connectCallback = connectCallback;
        this.scanCallback = scanCallback;
        connectState = 2;
        try {
            // Guards against a controller that was never created.
            if (bandController == null) {
                bandController = new LDLKLBandControllerAdapter(context3.getApplicationContext());
            }
            HashMap<String, String> map = new HashMap<>();
            // The controller takes the target address under the key "btaddr", so setDevice or
            // setDeviceMac must be called before this method.
            map.put("btaddr", presetMac);
            bandController.setConnectParams(map);
            bandController.connectBLEBlueTooth(new BluetoothConnectListener() {
                @Override
                public void isConnected(boolean b, int code) {
                    if (b) {
                        Logger.e(tag3, "蓝牙连接成功,code:" + code);
                        if (code == 1) {
                            if (connectCallback != null) {
                                // The controller hides the GATT layer, so connect and service
                                // discovery are reported together, with a null device and status
                                // codes 2 and 3.
                                connectCallback.onConnectSuccess(null, 2);
                                connectCallback.onServicesDiscovered(null, 3);
                            }
                            // getData makes many blocking controller calls, so it runs on its own
                            // thread instead of the listener's thread.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getData();
                                }
                            });
                            thread.start();
                        }
                    } else {
                        Logger.e(tag3, "蓝牙连接失败,code:" + code);
                        if (connectCallback != null) {
                            connectCallback.onConnectFailure(null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the other notify, read and write overrides only store the callback that getData
     * later reports to; none of them starts a GATT operation.
     */
    @Override
    public void enableNotificationOfCharacteristic(DataCallback parseCallback) {
        this.parseCallback = parseCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback parseCallback) {
        this.parseCallback = parseCallback;
    }

    /**
     * Zero-pads month and day but not the year, so month 3 gives "-03" and month 11 gives "-11".
     */
    public String formatDateYMD(int year, int month, int day) {
        return (year + (month <= 9 ? "-0" : "-") + month + (day <= 9 ? "-0" : "-") + day);
    }

    /**
     * Delegates to the controller's formula and returns 0 when there is no controller.
     */
    public int getCalorie(int gender, int height, int weight, int age, int runStep, int walkStep) {
        if (bandController != null) {
            return bandController.getCalorie(gender, height, weight, age, runStep, walkStep);
        }
        return 0;
    }

    /**
     * Runs in order: history sleep records for yesterday, the current sleep record (sends
     * deviceType 2), the current sport record (sends deviceType 1), then the heart rate (sends
     * deviceType 8). The heart-rate step has its own try, so it still runs if the sleep or sport
     * step throws.
     */
    public void getData() {
        if (bandController == null) return;
        deepSleepSeconds = 0;
        lightSleepSeconds = 0;
        awakeSeconds = 0;
        startAt = "";
        endAt = "";
        try {
            // The tag list packs 2-byte big-endian tags. The loop reads length / 2 of them, so a
            // 5-byte array yields 2 tags and the odd last byte is ignored.
            byte[] allDate = bandController.effectiveSleepTaglist();
            List<Integer> resultList = new ArrayList<>();
            // One buffer is reused for every tag; bytes2Int reads it before the next copy
            // overwrites it.
            byte[] buff = new byte[2];
            if (allDate != null) {
                for (int i = 0; i < allDate.length / 2; i++) {
                    System.arraycopy(allDate, i * 2, buff, 0, buff.length);
                    resultList.add(bytes2Int(buff));
                }
            }
            int size = resultList.size();
            for (int i = 0; i < size; i++) {
                LDSleepRecord record = bandController.getHistorySleepRecord(resultList.get(i));
                if (record != null && record.getSleepRecordItems() != null) {//历史
                    // Setting DAY_OF_MONTH to one less than today gives yesterday. The lenient
                    // default Calendar rolls day 0 back to the last day of the previous month.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DATE) - 1);
                    int year1 = cal.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so adding 1 below gives the 1-based month the
                    // record's getMonth is compared with.
                    int month1 = cal.get(Calendar.MONTH);
                    int day1 = cal.get(Calendar.DATE);
                    Logger.e(tag3, "month1==========" + month1);
                    if (month1 == 12) {
                        month1 = 0;
                    } else {
                        month1 = month1 + 1;
                    }
                    // Only the history record whose month and day match yesterday adds to the
                    // totals.
                    if (record.getMonth() == month1 && record.getDayOfMonth() == day1) {
                        List<LDSleepRecord.LDSleepRecordItem> items = record.getSleepRecordItems();
                        int len = items.size();
                        for (int index = 0; index < len; index++) {
                            byte startHour = items.get(index).getStartHour();
                            /**
                             * 只统计20点及以后开始的睡眠数据，其他时间不计算
                             */
                            if (startHour >= 20) {
                                byte startMin = items.get(index).getStartMinute();
                                // startAt is set only while still empty, so the first item with a
                                // non-midnight start wins. These fields are reset at the start of
                                // this method.
                                if (TextUtils.isEmpty(startAt) && (startMin != 0 || startHour != 0)) {
                                    // The start time gets yesterday's date, built from unpadded
                                    // numbers that parseTimeMillis still accepts.
                                    startAt = parseTimeMillis(year1 + "-" + month1 + "-" + day1 + " " + startHour + ":" + startMin);
                                }
                                byte endHour = items.get(index).getEndHour();
                                byte endMin = items.get(index).getEndMinute();
                                String endTime = year1 + "-" + month1 + "-" + day1 + " " + endHour + ":" + endMin;
                                // Overwritten for each counted item, so the last counted item sets
                                // endAt.
                                endAt=parseTimeMillis(endTime);
                                // An item that ends past midnight ends on the next day.
                                if (endHour < startHour) {
                                    endHour += 24;
                                }
                                switch (items.get(index).getSleepStatus()) {
                                    case SLEEP_STATUS_START:
                                    case SLEEP_STATUS_LIGHT:
                                        // Duration comes from separate hour and minute differences
                                        // after the midnight shift. For 22:50 to 1:10, endHour
                                        // becomes 25, giving 3 * 3600 + (10 - 50) * 60 = 8400
                                        // seconds.
                                        lightSleepSeconds += (endHour - startHour) * 60 * 60;
                                        lightSleepSeconds += (endMin - startMin) * 60;
                                        break;
                                    case SLEEP_STATUS_DEEP:
                                        deepSleepSeconds += (endHour - startHour) * 60 * 60;
                                        deepSleepSeconds += (endMin - startMin) * 60;
                                        break;
                                    // End and take-off items add to no total; every other status
                                    // not listed counts as awake time.
                                    case SLEEP_STATUS_END:
                                    case SLEEP_STATUS_TAKE_OFF:
                                        break;
                                    default:
                                        awakeSeconds += (endHour - startHour) * 60 * 60;
                                        awakeSeconds += (endMin - startMin) * 60;
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            // The current record is dated today and has no start-hour filter, so every item in it
            // is counted.
            LDSleepRecord currentSleepRecord = bandController.getCurrentSleepRecord();
            if (currentSleepRecord != null && currentSleepRecord.getSleepRecordItems() != null) {
                Calendar cal = Calendar.getInstance();
                int year1 = cal.get(Calendar.YEAR);
                int month2 = cal.get(Calendar.MONTH);
                int day1 = cal.get(Calendar.DATE);
                List<LDSleepRecord.LDSleepRecordItem> currentSleepRecordItems = currentSleepRecord.getSleepRecordItems();
                int month3;
                int deepSleepSeconds2 = 0;
                int lightSleepSeconds2 = 0;
                int awakeSeconds2 = 0;
                if (month2 == 12) {
                    month3 = 0;
                } else {
                    month3 = month2 + 1;
                }
                int size1 = currentSleepRecordItems.size();
                for (int index = 0; index < size1; index++) {
                    byte startHour = currentSleepRecordItems.get(index).getStartHour();
                    byte startMin = currentSleepRecordItems.get(index).getStartMinute();
                    byte endHour = currentSleepRecordItems.get(index).getEndHour();
                    byte endMin = currentSleepRecordItems.get(index).getEndMinute();
                    // startAt is only set here if the history records left it empty.
                    if (TextUtils.isEmpty(startAt) && (startMin != 0 || startHour != 0)) {
                        startAt = parseTimeMillis(year1 + "-" + month3 + "-" + day1 + " " + startHour + ":" + startMin);
                    }

                    String endTime = year1 + "-" + month3 + "-" + day1 + " " + endHour + ":" + endMin;
                    // By operator precedence this reads (endHour is neither 0 nor 24) or endMin is
                    // not 0, so an item ending exactly at 0:00 or 24:00 leaves endAt unchanged.
                    if (endHour != 0 && endHour != 24 || endMin != 0) {
                        endAt=parseTimeMillis(endTime);
                    }

                    // An item that ends past midnight ends on the next day.
                    if (endHour < startHour) {
                        endHour += 24;
                    }
                    switch (currentSleepRecordItems.get(index).getSleepStatus()) {
                        case SLEEP_STATUS_START:
                        case SLEEP_STATUS_LIGHT:
                            lightSleepSeconds2 += (endHour - startHour) * 60 * 60;
                            lightSleepSeconds2 += (endMin - startMin) * 60;
                            break;
                        case SLEEP_STATUS_DEEP:
                            deepSleepSeconds2 += (endHour - startHour) * 60 * 60;
                            deepSleepSeconds2 += (endMin - startMin) * 60;
                            break;
                        case SLEEP_STATUS_END:
                        case SLEEP_STATUS_TAKE_OFF:
                            break;
                        default:
                            awakeSeconds2 += (endHour - startHour) * 60 * 60;
                            awakeSeconds2 += (endMin - startMin) * 60;
                            break;
                    }
                }
                // This JSON is sent only when a current sleep record exists; history-only totals
                // are not sent.
                JSONObject object=new JSONObject();
                object.put("deviceType",2);
                object.put("deepSleep",deepSleepSeconds+deepSleepSeconds2);
                object.put("lightSleep",lightSleepSeconds+lightSleepSeconds2);
                // effectDuration is deep plus light sleep, duration also adds awake time, and
                // takeOff carries the awake totals.
                object.put("effectDuration",deepSleepSeconds2 +  lightSleepSeconds2+deepSleepSeconds+lightSleepSeconds);
                object.put("duration",deepSleepSeconds2+lightSleepSeconds2+awakeSeconds2+deepSleepSeconds+lightSleepSeconds+awakeSeconds);
                object.put("takeOff",awakeSeconds+awakeSeconds2);
                object.put("start_at",startAt);
                object.put("end_at",endAt);

                if (parseCallback!=null){
                    parseCallback.onParseCallback(0,object.toString(),true);
                }
            }
            LDSportRecord currentSportRecord = bandController.getCurrentSportRecord();
            if (currentSportRecord != null && currentSportRecord.getSportRecordItems() != null) {
                // The decorator combines the sport record with the controller's step size and
                // exposes it as hourly items.
                LDSportRecordLKLDecorator recordLKLDecorator = new LDSportRecordLKLDecorator(currentSportRecord, bandController.getStepSize());
                String time = formatDateYMD(currentSportRecord.getYear(), currentSportRecord.getMonth(), currentSportRecord.getDayOfMonth());
                int runStep = 0;
                int walkStep = 0;
                int distance = 0;
                List<SportsRecord.SportsRecordHourItem> record = recordLKLDecorator.getRecord();
                if (record != null) {
                    int size2 = record.size();
                    for (int j = 0; j < size2; j++) {
                        SportsRecord.SportsRecordHourItem item = record.get(j);
                        // Run and walk steps are summed over the hours, while distance takes the
                        // last hourly item's value.
                        runStep += item.getRunCount();
                        walkStep += item.getWalkCount();
                        distance = item.getDistance();
                        item.getCalorie();
                    }
                }
                // Calories are computed from the inherited user profile and the summed step
                // counts, not taken from the hourly items.
                int calorie3 = getCalorie(userProfile.getSex(), userProfile.getHeight(), userProfile.getWeight(), userProfile.getAge(), runStep, walkStep);
                JSONObject object3 = new JSONObject();
                object3.put("deviceType",1);
                object3.put("step",runStep+walkStep);
                object3.put("calorie",calorie3);
                object3.put("dist",distance);
                // Holds the record's date as yyyy-MM-dd from formatDateYMD.
                object3.put("startMinutes",time);
                if (parseCallback != null) {
                    parseCallback.onParseCallback(0, object3.toString(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // bandController is known to be non-null here because of the early return at the top of
        // the method.
        try {
            int hr = bandController.getHeartRate();
            Logger.e(tag3, "测试心率返回  " + hr);
            JSONObject object = new JSONObject();
            object.put("deviceType",8);
            object.put("HeartRate",hr);
            if (parseCallback != null) {
                parseCallback.onParseCallback(0, object.toString(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        this.parseCallback = callback;
    }

    /**
     * Always returns null; this device's data reaches callers only through getData.
     */
    @Override
    public String parse(int type, String data) {
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback parseCallback) {
        this.parseCallback = parseCallback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback parseCallback) {
        this.parseCallback = parseCallback;
    }

    /**
     * Clears the inherited result map, starts a legacy LE scan, and after timeout milliseconds
     * stops it on the main looper and delivers the map. If scanCallback is null, results are still
     * collected but not delivered.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void scanBluetooth(final ScanCallback2 scanCallback, long timeout) {
        this.scanCallback = scanCallback;
        scanResults.clear();
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Log.e(tag3, "onSearchOneDevice," + "name:" + device.getName() + " mac:" + device.getAddress());
                // Devices without a name, or whose name lacks "B3", are skipped.
                if (device.getName() != null && device.getName().contains("B3")) {
                    String name = device.getName();
                    String mac = device.getAddress();
                    HashMap data = new HashMap<>();
                    // The entry's "device" value is always null; callers get only the name and
                    // MAC.
                    data.put("device", null);
                    data.put("name", name);
                    data.put("mac", mac);
                    // Keyed by "name:mac", so repeated advertisements from one device keep only
                    // the first entry.
                    if (!scanResults.containsKey(name + ":" + mac)) {
                        scanResults.put(name + ":" + mac, data);
                    }
                }
            }
        };
        bluetoothAdapter.startLeScan(leScanCallback);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.stopLeScan(leScanCallback);
                if (scanCallback != null) {
                    scanCallback.onScanResult(scanResults);
                }
            }
        }, timeout);
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        super.setDevice(deviceName, deviceMac);
        Logger.e(tag3, "deviceName   " + deviceName);
        Logger.e(tag3, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        presetMac = deviceMac;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        presetName = deviceName;
    }

    @Override
    public void stopScanBluetooth() {
        connectState = 0;
        Logger.e(tag3, "stopScanBluetooth 1 ");
    }

    @Override
    public void writeDataToCharacteristic(DataCallback parseCallback, byte[] str) {
        this.parseCallback = parseCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback parseCallback, byte[] str) {
        this.parseCallback = parseCallback;
    }
}
