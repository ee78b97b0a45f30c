/*
 * Adapts the base device API to a third-party band library whose manager is a process-wide
 * singleton, reached each time through BleDeviceManagerImpl.getInstance(). The constructor
 * initializes that manager and, once it reports success, registers this object for connection,
 * data and auto-connect events. scanBluetooth and connectDevice both start the library's scanner
 * with a timeout runnable. onScanSuccess either connects to the configured MAC or collects
 * results, and the timeout reports either the list or a connect failure, depending on the
 * connecting and connected flags. After service discovery a bind command is written, and a
 * successful bind starts a chain of sync requests posted on syncHandler. Sleep, sport and
 * heart-rate packets are turned into JSON for dataCallback, which the base-API overrides merely
 * store.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.listener.WristScannerListener;
import com.android.mltcode.blecorelib.manager.IBleDevice;
import com.android.mltcode.blecorelib.mode.CallbackMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SyncDataMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MltWristBandDevice extends BaseBluetoothDevice implements WristScannerListener,
        com.android.mltcode.blecorelib.listener.ConnectListener, com.android.mltcode.blecorelib.listener.DataListener,
        com.android.mltcode.blecorelib.listener.AutoConnectListener {

    private final String logTag = MltWristBandDevice.class.getSimpleName();
    private String deviceName = "";
    private String deviceMac = "";
    /**
     * Receives every JSON result; it stays null until a base-API override stores a callback, and
     * results that arrive before then are dropped.
     */
    private DataCallback dataCallback;
    private ConnectCallback connectListener;
    private ScanCallback2 scanListener;
    /**
     * connecting picks what the scan timeout does: true after connectDevice, false after
     * scanBluetooth.
     */
    private boolean connecting = false;
    /**
     * Set only when service discovery completes, so a scan timeout firing afterwards does not
     * report a connect failure.
     */
    private boolean connected = false;
    private Command command = null;
    private Context appContext;
    private static final int DEFAULT_RSSI = 23;
    private int retryCount = 0;
    private int sportSyncCount = 0;
    private int sleepSyncCount = 0;
    private String lastName = "";
    private String lastMac = "";
    /**
     * Only the latest timeout is kept, so startScan can cancel the pending one before arming a new
     * scan.
     */
    private Runnable scanTimeout;

    public MltWristBandDevice(Context context) {
        this(context, null);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public MltWristBandDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        appContext = context;
        this.setDeviceName(deviceName);
        this.setDeviceMac(deviceMac);
        // Field initializers have already run, so syncHandler exists; the library listeners are
        // registered later and asynchronously, and only if initialization succeeds.
        initBleManager();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone and returns epoch milliseconds as text,
     * or an empty string when the text cannot be parsed.
     */
    private String parseDateToMillis(String dateStr) {
        String resultStr = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = null;
        try {
            d = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d != null) {
            resultStr = String.valueOf(d.getTime());
        }
        return resultStr;
    }

    /**
     * Starts the library scanner with a service-UUID filter and arms a timeout on syncHandler;
     * results meanwhile arrive in onScanSuccess.
     */
    private void startScan(long scanTime) {
        com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance()
                .startWristScanner(new com.android.mltcode.blecorelib.scan.ServiceUuidFilter(), this);
        // Cancelling the previous runnable keeps an earlier scan's timeout from stopping or
        // reporting on this one.
        if (scanTimeout != null) {
            syncHandler.removeCallbacks(scanTimeout);
        }
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().stopWristScanner();
                // In connect mode the timeout reports failure only if service discovery has not
                // completed; in list mode it hands over whatever scanResults collected.
                if (connecting) {
                    if (connectListener != null && !connected) {
                        Logger.e(logTag, "onConnectFailure1111  ");
                        connectListener.onConnectFailure(null);
                    }
                }else {
                    if (scanListener != null) {
                        scanListener.onScanResult(scanResults);
                    }
                }
            }
        };
        syncHandler.postDelayed(scanTimeout, scanTime);
    }

    // "时:分" 格式的时长转换为秒数
    private long parseDurationSeconds(String durationStr) {
        long duration = 0;
        if (!TextUtils.isEmpty(durationStr) && durationStr.contains(":")) {
            String[] durationStrArr = durationStr.split(":");
            int durationHour = 0;
            int durationMin = 0;
            // Any split other than exactly two parts, such as "1:30:00", leaves both at zero and
            // yields 0.
            if (durationStrArr.length == 2) {
                durationHour = Integer.parseInt(durationStrArr[0]);
                durationMin = Integer.parseInt(durationStrArr[1]);
            }
            duration = durationHour * 60 * 60 + durationMin * 60;
        }
        return duration;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object; it
     * carries both the scan timeout and the sync messages.
     */
    private Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SyncDataMode mode = null;
            // Messages 1, 2 and 3 request sport, sleep and heart-rate sync; any other what is
            // ignored.
            if (msg.what == 1) {
                mode = SyncDataMode.SPORT;
            } else if (msg.what == 2) {
                mode = SyncDataMode.SLEEP;
            } else if (msg.what == 3) {
                mode = SyncDataMode.HEARTRATE;
            } else {
                return;
            }
            sendCommand(com.android.mltcode.blecorelib.manager.BleCommandBuilder.getSyncRealdateBytes(mode, true));
        }
    };

    private void initBleManager() {
        com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().initialize(appContext.getApplicationContext(),
                new com.android.mltcode.blecorelib.listener.InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                // All three registrations happen only here; if initialization fails, this object
                // never receives connection or data events.
                com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().getBleDevice().registerConnectListener(MltWristBandDevice.this);
                com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().getBleDevice().registerDataListenr(MltWristBandDevice.this);
                com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().getBleDevice().setAutoConnect(true, 5, MltWristBandDevice.this);
            }

            @Override
            public void onInitializeFailure(String initStr) {
            }
        });
    }

    /**
     * Builds a fresh Command holding the bytes and overwrites the command field on each call; the
     * write is skipped when the library has no device yet.
     */
    private void sendCommand(byte[] content) {
        Logger.i(logTag, "initCommand====" + !isBleDeviceReady());
        command = Command.newInstance();
        command.e = content;
        if (command != null && command.e != null && com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().getBleDevice() != null) {
            // The callback only logs the outcome; nothing is retried or reported to dataCallback.
            com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().getBleDevice().writeData(new com.android.mltcode.blecorelib.listener.CommandCallback() {
                @Override
                public void error(com.android.mltcode.blecorelib.device.BaseDevice baseDevice, Command command, String s) {
                    Log.e("callback", "commandTag:" + command.f + ";errorMsg:" + s);
                }
                @Override
                public void success(com.android.mltcode.blecorelib.device.BaseDevice baseDevice, Command command, Object o) {
                    Log.e("callback", "callback success;" + command.f);

                }
                @Override
                public boolean timeout(com.android.mltcode.blecorelib.device.BaseDevice baseDevice, Command command) {
                    Log.e("callback", "callback timeout;" + command.f);

                    return false;
                }
            }, command);
        }
    }

    /**
     * True when the library holds a device, logging a bind reminder otherwise.
     */
    private boolean isBleDeviceReady() {
        if (com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().getBleDevice() == null) Logger.i(logTag, "请先绑定设备");
        return com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().getBleDevice() != null ? true : false;
    }

    @Override
    public void closeBluetoothGatt() {
        // Disconnects through the library; does nothing when no device exists.
        if (com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().getBleDevice() != null) {
            com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().getBleDevice().disconnect();
        }
    }

    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanCallback, Activity activity, View userProfile) {
        // Unlike scanBluetooth, this does not clear scanResults; activity and userProfile are not
        // used.
        this.connectListener = connectCallback;
        this.scanListener = scanCallback;
        connecting = true;
        connected = false;
        // 15000 ms bounds the search for the configured MAC; onScanSuccess connects as soon as it
        // is seen.
        startScan(15000);
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback deviceCallback) {
        // Only stores the callback, since notifications are handled inside the library.
        dataCallback = deviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback deviceCallback) {
        dataCallback = deviceCallback;
    }

    @Override
    public void onAutoConnectStateChange(boolean b, int i) {

    }

    @Override
    public void onCallbackFailure(String s) {

    }

    @Override
    public void onConectListener(IBleDevice.DeviceStatus deviceStatus) {
        // connectListener is set only by connectDevice; it is null until that has been called.
        if (deviceStatus == IBleDevice.DeviceStatus.CONNECTED) {
            Logger.i(logTag, "连接成功");
            if (connectListener != null) {
                connectListener.onConnectSuccess(null, 2);
            }
        } else if (deviceStatus == IBleDevice.DeviceStatus.CONNECTING) {
            Logger.i(logTag, "连接中...");
        } else if (deviceStatus == IBleDevice.DeviceStatus.DISCOVERSERVICESING) {
            Logger.i(logTag, "正在获取服务...");
        } else if (deviceStatus == IBleDevice.DeviceStatus.DISCONNECT
                ||  deviceStatus == IBleDevice.DeviceStatus.NONE) {
            // Every DISCONNECT or NONE status reports a failure, including ones after an earlier
            // successful connection.
            if (connectListener != null) {
                connectListener.onConnectFailure(null);
            }
            Logger.e(logTag, "onConnectFailure222  ");
            Logger.i(logTag, "未连接...");
        } else if (deviceStatus == IBleDevice.DeviceStatus.DISCOVERSERVICES_COMPLETED) {
            Logger.i(logTag, "绑定...");

            // The bind command is written on a new thread with fixed arguments; its outcome comes
            // back as BIND_RESULT in onDataCallback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Command command = Command.newInstance();
                    command.e = com.android.mltcode.blecorelib.manager.BleCommandBuilder.getBindDeviceBytes(String.valueOf(123), "A1:45:88:33:DD:22", false);
                    com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().getBleDevice().writeData(command);
                }
            }).start();

            // The listener is told about discovery and connected is set without waiting for the
            // bind result.
            if (connectListener != null) {
                connectListener.onServicesDiscovered(null, 3);
            }
            connected = true;
        }
    }

    @Override
    public void onConnectFailure(String s) {

    }

    @Override
    public void onDataCallback(com.android.mltcode.blecorelib.manager.BandData callback) {
        Logger.i(logTag, "callback.mode===" + callback.mode);
        // Only SUCCESS moves on: after 2000 ms message 1 requests sport sync. WAIT and failure are
        // just logged.
        if (callback.mode == CallbackMode.BIND_RESULT) {
            if (((com.android.mltcode.blecorelib.bean.BindResultBean)callback.data).resultMode == ResultMode.SUCCESS) {
                Logger.i(logTag, "绑定成功,userId");
                syncHandler.sendEmptyMessageDelayed(1, 2000);
            } else if (((com.android.mltcode.blecorelib.bean.BindResultBean)callback.data).resultMode == ResultMode.WAIT) {
                Logger.i(logTag, "请在手环上点击确定");
            } else {
                Logger.i(logTag, "绑定失败");
            }
        }
        if (callback.mode == CallbackMode.SLEEP_DATA) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            com.android.mltcode.blecorelib.bean.SleepBean sleepBean = ((com.android.mltcode.blecorelib.bean.SleepBean) callback.data);

            Logger.i(logTag, "sleepbean start time="+ sdf.format(new Date(sleepBean.getStartTime())));
            Logger.i(logTag, "sleepbean end time="+ sdf.format(new Date(sleepBean.getEndTime())));
            Logger.i(logTag, "sleepBean.getDeepSleepTime()==" + sleepBean.getDeepSleepTime());
            Logger.i(logTag, "sleepBean.getLightSleepTime()==" + sleepBean.getLightSleepTime());
            Logger.i(logTag, "sleepBean.getWakeupTime()==" + sleepBean.getWakeupTime());
            Logger.i(logTag, "sleepBean.getDate()==" + sleepBean.getDate());
            Logger.i(logTag, "-------------------------------------------------------");

            JSONObject jb = new JSONObject();
            try {
                jb.put("deviceType",2);
                // Durations arrive as "H:M" text; deep "1:30" = 5400, light "2:00" = 7200 and wake
                // "0:15" = 900 give effectDuration 12600, duration 13500 and takeOff 900.
                long deepSleep = parseDurationSeconds(sleepBean.getDeepSleepTime());
                long lightSleep = parseDurationSeconds(sleepBean.getLightSleepTime());
                long wakeUp = parseDurationSeconds(sleepBean.getWakeupTime());
                jb.put("deepSleep",deepSleep);
                jb.put("lightSleep",lightSleep);
                jb.put("effectDuration",deepSleep + lightSleep);
                jb.put("duration",deepSleep + lightSleep + wakeUp);
                jb.put("takeOff",wakeUp);

                jb.put("start_at",sleepBean.getStartTime());
                jb.put("end_at",sleepBean.getEndTime());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (dataCallback != null) {
                dataCallback.onParseCallback(0, jb.toString(), true);
            }
            // The per-segment list is only logged, not reported.
            List<Sleep> sleepArr = sleepBean.getSleepList();
            for (Sleep sleep : sleepArr) {
                Logger.i(logTag, "sleep start time="+ sdf.format(new Date(sleep.getStartTime())));
                Logger.i(logTag, "sleep end time="+ sdf.format(new Date(sleep.getEndTime())));
            }
            com.android.mltcode.blecorelib.util.BleLog.e(logTag, "------------------------------------------------------------");
        }
        if (callback.mode == CallbackMode.SPORTS_DATA) {
            com.android.mltcode.blecorelib.bean.SportsBean sportsBean = (com.android.mltcode.blecorelib.bean.SportsBean) callback.data;
            // Today's local date is built to match against the packet's date string.
            Calendar instance = Calendar .getInstance();
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH) + 1;
            int day = instance.get(Calendar.DAY_OF_MONTH);
            if (month == 13) {
                month = 0;
            }
            // Month and day are zero-padded like the dates of the band's packets. Only packets whose
            // getDate() matches this string exactly are reported.
            String date = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
            Logger.i(logTag, "date=" + date);
            Logger.i(logTag, "sportsBean.getDate()=" + sportsBean.getDate());
            // Heart-rate sync is queued for every sports packet, whether or not its date is today.
            syncHandler.sendEmptyMessageDelayed(3, 2000);

            // Only today's totals reach dataCallback; packets for other days are logged and
            // discarded.
            if (date.equals(sportsBean.getDate())) {
                Logger.i(logTag, "step=" + sportsBean.getStep());
                JSONObject jb = new JSONObject();
                try {
                    jb.put("deviceType",1);
                    jb.put("step",sportsBean.getStep());
                    jb.put("calorie",sportsBean.getCalorie());
                    jb.put("dist",sportsBean.getDistance());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dataCallback != null) {
                    dataCallback.onParseCallback(0, jb.toString(), true);
                }
            }
        }
        if (callback.mode == CallbackMode.HEART_RATE) {
            com.android.mltcode.blecorelib.bean.HeartRateBean heartRateBean = (com.android.mltcode.blecorelib.bean.HeartRateBean) callback.data;
            Logger.i(logTag, "getHeartrate=" + heartRateBean.getHeartrate());
            // Zero readings are dropped before any JSON is built.
            if (heartRateBean.getHeartrate() == 0) return;
            Logger.i(logTag, "------------------------------------------------------------");
            JSONObject jb = new JSONObject();
            try {
                jb.put("deviceType",8);
                jb.put("HeartRate",heartRateBean.getHeartrate());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dataCallback != null) {
                dataCallback.onParseCallback(0, jb.toString(), true);
            }
        }
    }

    @Override
    public void onScanFailure(String s) {

    }

    @Override
    public void onScanSuccess(com.android.mltcode.blecorelib.g.WristScanResult deviceScanResult) {
        BluetoothDevice device = deviceScanResult.device;
        if (device == null) {
            return;
        }
        Log.e(logTag, "onSearchOneDevice,name:" + device.getName() +" mac:" + device.getAddress());
        String name = device.getName();
        String mac = device.getAddress();
        // The configured MAC ends the scan and connects right away; that device is not added to
        // scanResults.
        if (mac != null && mac.equals(deviceMac)) {
            com.android.mltcode.blecorelib.manager.BleDeviceManagerImpl.getInstance().stopWristScanner();
            deviceScanResult.autoConnect = true;
            deviceScanResult.rssi = DEFAULT_RSSI;
            deviceScanResult.connect();
            return;
        }
        // Other devices are stored with a null device entry, keyed by "name:mac".
        HashMap scanResult = new HashMap<>();
        scanResult.put("device", null);
        scanResult.put("name", name);
        scanResult.put("mac", mac);
        // The first result for a key is kept and later repeats are ignored.
        if (!scanResults.containsKey(name+":"+mac)) {
            scanResults.put(name+":"+mac, scanResult);
        }

    }

    @Override
    public void onScannerStatus(WristScannerListener.ScannerStatus scannerStatus) {

    }

    @Override
    public void onServicesDiscovered(DataCallback deviceCallback) {
        // Only stores the callback; the bind and sync steps run from the library's connection
        // events instead.
        dataCallback = deviceCallback;
    }

    // 解析返回数据
    @Override
    public String parse(int dataType, String data) {
        // Always returns null, since packets are decoded by the library and delivered to
        // onDataCallback.
        return null;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback deviceCallback) {
        dataCallback = deviceCallback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback deviceCallback) {
        dataCallback = deviceCallback;
    }

    @Override
    public void scanBluetooth(ScanCallback2 scanCallback, long scanTime) {
        scanListener = scanCallback;
        // Starting a list scan drops earlier results and switches the timeout to list mode.
        scanResults.clear();
        connecting = false;
        connected = false;
        startScan(scanTime);
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        // The overridden setters below also call the base, and they store deviceMac locally so
        // onScanSuccess can match it.
        super.setDevice(deviceName, deviceMac);
        Logger.e(logTag, "deviceName   " + deviceName);
        Logger.e(logTag, "deviceMac  " + deviceMac);
        this.setDeviceName(deviceName);
        this.setDeviceMac(deviceMac);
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
    public void writeDataToCharacteristic(DataCallback deviceCallback, byte[] value) {
        // The bytes are ignored; writes go through sendCommand instead.
        dataCallback = deviceCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback deviceCallback, byte[] value) {
        dataCallback = deviceCallback;
    }
}
