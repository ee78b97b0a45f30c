/*
 * Connects to a Sharkey wristband through the Sharkey SDK and turns its daily step and sleep
 * readings into JSON strings passed to a DataCallback. connectDevice takes one of three paths. If
 * the SDK already reports status 1, it reports success at once. On status 2 it asks the user to
 * tap the band. Otherwise it scans for the configured MAC, races the match against a 20-second
 * timeout, and then handshakes, pairs and connects on a worker thread. connStatusListener reports
 * the result and on success starts readPedoData after a one-second pause. The DataCallback-taking
 * overrides only store the callback that readPedoData later needs. scanBluetooth separately
 * gathers nearby bands into the inherited scanResults map and hands it over after ten seconds.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.watchdata.sharkey.sdk.ISharkeyFunc;
import com.watchdata.sharkey.sdk.Sharkey;
import com.watchdata.sharkey.sdk.SharkeyFuncImpl;
import com.watchdata.sharkey.sdk.api.comm.ISharkeyCommApi;
import com.watchdata.sharkey.sdk.api.comm.bean.PedoData;
import com.watchdata.sharkey.sdk.api.comm.bean.PedoRes;
import com.watchdata.sharkey.sdk.api.conn.IScanListener;
import com.watchdata.sharkey.sdk.api.conn.ISharkeyConnApi;
import com.watchdata.sharkey.sdk.api.conn.ISharkeyConnListener;
import com.watchdata.sharkey.sdk.api.pedo.ISharkeyPedoApi;
import com.watchdata.sharkey.sdk.api.pedo.bean.SportsRes;
import com.watchdata.sharkey.sdk.api.sleep.bean.SleepDataBean;
import com.watchdata.sharkey.sdk.api.sleep.bean.SleepDetailBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sharkey 手环，通过 Sharkey SDK 读取计步和睡眠数据
 */
public class SharkeyBluetoothDevice extends BaseBleDevice {

    private final String logTag = getClass().getSimpleName();
    private DataCallback dataCallback;
    /**
     * Built with no Looper argument, so the connect timeout and the scan-result delivery run on
     * the looper of the thread that created this object.
     */
    private Handler timeoutHandler = new Handler();

    private ConnectCallback connectCallback;
    private ScanCallback2 scanCallback;
    private String deviceName = "WoQiShouHuan";
    /**
     * MAC that connectDevice's scan must equal exactly; it stays empty until setDevice or
     * setDeviceMac supplies one.
     */
    private String deviceMac25 = "";


    /**
     * Toasts are posted here so they show on the main thread even when the SDK status comes in on
     * another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set to 2 by connectDevice, 1 by scanBluetooth and 0 by stopScanBluetooth.
     */
    private int bluetoothMode = 0;

    /**
     * Set once either the scan match or the connect timeout has taken the current connect attempt.
     */
    private final AtomicBoolean connectClaimed = new AtomicBoolean(false);


    /**
     * SDK entry point from the constructor; every conn, scan, comm, pedo and sleep call goes
     * through it.
     */
    private ISharkeyFunc sharkeyFunc;

    public SharkeyBluetoothDevice(Context context) {
        this(context, null);
    }

    public SharkeyBluetoothDevice(Context context, DeviceConfig deviceConfig) {

        super(context, deviceConfig);

        //以下是默认值，如果需要更改使用 setDevice 方法
        setDeviceName(deviceName);
        // These calls go through the overrides below, so the local deviceName and deviceMac25
        // copies are filled as well as the base class.
        setDeviceMac(deviceMac25);


        // The SDK must be initialised with the application context before getIns returns the
        // shared instance.
        SharkeyFuncImpl.init(context.getApplicationContext());
        sharkeyFunc = SharkeyFuncImpl.getIns();
    }

    @Override
    public void closeBluetoothGatt() {
        // Closes the shared DeviceConfig GATT, if any, and then drops the SDK's own connection, so
        // both layers end up disconnected.
        DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
        if (deviceConfig != null) {
            deviceConfig.closeBluetoothGatt();
        }
        sharkeyFunc.conn().disConnect();
    }


    @Override
    public void connectDevice(final ConnectCallback connectCallback, ScanCallback2 scanCallback, final Activity activity, View anchor) {
        bluetoothMode = 2;
        Logger.error(logTag, "connectDevice bod ");
        this.connectCallback = connectCallback;
        this.scanCallback = scanCallback;
        // Callbacks are stored first because the timeout task and connStatusListener read these
        // fields later.
        getBleClient();
        // Status 1 is treated as already connected. The same success callbacks as
        // connStatusListener are sent, and no scan is started.
        if (sharkeyFunc.conn().getConnStatus() == 1) { //已连接

            // The one-second wait and the data reads run on a new thread so the caller is not
            // blocked.
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    if (connectCallback != null) {
                        connectCallback.onConnectSuccess(null, 2);
                        connectCallback.onServicesDiscovered(null, 3);
                    }

                    //等一秒后再获取数据
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    // Starts the read with retry counter 0, which allows up to four attempts.
                    readPedoData(0);
                }
            }.start();


        } else if (sharkeyFunc.conn().getConnStatus() == 2) {//提醒敲两下手环
            // Status 2 only shows the tap prompt. No scan or timeout is started, so this call
            // reports no success or failure itself.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "请敲击两下手环配对！", Toast.LENGTH_LONG)
                            .show();

                }
            });
        } else {

            //这里连接设备
            connectClaimed.set(false);
            // connectClaimed was reset just above so that this attempt's timeout and scan match
            // compete afresh. Whichever wins compareAndSet acts, and the other does nothing.
            timeoutHandler.postDelayed(connectTimeoutTask, 20 * 1000);
            sharkeyFunc.scan().scan(new IScanListener() {

                @Override
                public List<String> exceptMac() {
                    return null;
                }

                @Override
                public void onScan(final Sharkey sharkey, final int pairType) {

                    // Only the first scan hit whose MAC equals deviceMac25, and only if the
                    // timeout has not fired yet, starts a connection. Later hits fail
                    // compareAndSet and are ignored.
                    if (sharkey.getMac().equals(deviceMac25) && connectClaimed.compareAndSet(false, true)) {
                        // The timeout is cancelled so it cannot report a failure for an attempt
                        // that is now under way.
                        timeoutHandler.removeCallbacks(connectTimeoutTask);
                        new Thread() { //连接
                            @Override
                            public void run() {
                                super.run();

                                Logger.debug(logTag, "device: "
                                        + sharkey.getName() + "  mac: "
                                        + sharkey.getMac());

                                // 连接
                                ISharkeyConnApi conn = sharkeyFunc.conn();
                                // The listener is installed before connect, because connect
                                // reports its result only through connStatusListener.
                                conn.setConnStatusListener(connStatusListener);
                                // A return code of 0 means success. Any other code ends the
                                // attempt with onConnectFailure and skips the later steps.
                                int ret = conn.handShake(sharkey);
                                if (ret != 0) {
                                    Logger.error("connFuncDemo",
                                            "Handshake fail!Code is:" + ret);
                                    connectCallback
                                            .onConnectFailure(null);
                                    return;
                                } else {
                                    Logger.info("connFuncDemo", "Handshake succ!");
                                }

                                ret = conn.pair();
                                if (ret != 0) {
                                    Logger.error("connFuncDemo", "pair fail!");
                                    connectCallback.onConnectFailure(null);
                                    return;
                                }

                                // Only bands of the numeric-code pair type need the extra
                                // pairConfirm step, and they get the fixed code below.
                                if (sharkey.getPairType() == Sharkey.PAIR_TYPE_NUMCODE) {
                                    String pairCode = "5050";
                                    ret = conn.pairConfirm(pairCode);//确认配对
                                    if (ret != 0) {
                                        Logger.error("connFuncDemo",
                                                "pairConfirm fail!");
                                        connectCallback.onConnectFailure(null);
                                        return;
                                    } else {
                                        Logger.info("connFuncDemo",
                                                "pairConfirm succ!");
                                    }
                                }

                                conn.connect(sharkey); //连接结果通过 connStatusListener 回调

                            }
                        }.start();

                    }

                }
            });

        }
    }


    private ISharkeyConnListener connStatusListener = new ISharkeyConnListener() {
        @Override
        public void connStatus(int status) {
            Logger.error(logTag, "connStatus " + status);
            // Status 1 repeats the already-connected path: success callbacks, then a one-second
            // wait on a worker thread before readPedoData(0).
            if (status == 1) {

                connectCallback.onConnectSuccess(null, 2);
                connectCallback.onServicesDiscovered(null, 3);

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        readPedoData(0);
                    }
                }.start();

            } else if (status == 2) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "请敲击两下手环配对！", Toast.LENGTH_LONG)
                                .show();

                    }
                });

            } else if (status == 0) {//失败
                // Status 0 reports failure. Codes other than 0, 1 and 2 are ignored.
                connectCallback.onConnectFailure(null);
            }

        }
    };

    //连接超时
    private Runnable connectTimeoutTask = new Runnable() {
        // Runs 20 s after connectDevice starts a scan and reports failure only if no matching band
        // has claimed the attempt by then.
        @Override
        public void run() {

            if (connectClaimed.compareAndSet(false, true) && connectCallback != null) {
                connectCallback.onConnectFailure(null);// for 超时
            }

        }
    };

    @Override
    public boolean isConnected() {
        Logger.error(logTag, "isConnected 0");
        // Any status other than 0, including 2, counts as connected.
        return sharkeyFunc.conn().getConnStatus() == 0 ? false : true;
    }

    @Override
    public void stopScanBluetooth() {
        bluetoothMode = 0;

        Logger.error(logTag, "stopScanBluetooth 1 ");
    }

    @Override
    public void onServicesDiscovered(DataCallback deviceCallback) {
        // Only stores the callback that readPedoData uses; no GATT notification is set up for this
        // device.
        enableNotificationOfCharacteristic(deviceCallback);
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
    public String parse(int type, String dataHex) {
        // Always returns null. This device sends its JSON straight through
        // dataCallback.onParseCallback in readPedoData.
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

    //这是计步数据 + 睡眠
    private void readPedoData(int i) {
        // Runs on a worker thread and blocks it. It sets the band time, reads the day's steps,
        // derives distance and calories, reads sleep, and sends two JSON messages. A failed read
        // or a null dataCallback leads to a retry.
        Logger.error(logTag, "getData " + i + " " + dataCallback);
        final ISharkeyCommApi comm = sharkeyFunc.comm();// 获取通讯模块

        // 设置设备时间
        comm.setTime();

        // Only the first entry of the returned list is used. A result code of 0 means the read
        // worked.
        PedoRes pedoRes = comm.getPedo(1);// 日计步信息

        if (pedoRes.getRes() == 0 && dataCallback != null) {
            PedoData pedoData = (PedoData) pedoRes.getPedoInfos().get(0);
            int caloir = 0;
            float dist = 0;
            int step = 0;

            ISharkeyPedoApi pedo = sharkeyFunc.pedo();
            // Any type other than 1 or 2 is forced to 1, so getSportsRes and the branch below see
            // only those two values.
            if (pedoData.getType() != 1 && pedoData.getType() != 2) {
                pedoData.setType(1);
            }
            // Distance and calories come from the SDK, based on the height and weight in the
            // inherited userProfile.
            SportsRes sportsRes = pedo.getSportsRes(pedoData,
                    userProfile.getHeight(), userProfile.getWeight());
            Logger.error(logTag,
                    " " + sportsRes.getDistance() + " " + sportsRes.getkCal());
            Logger.error(logTag, " " + sportsRes.getDistanceWalk() + " "
                    + sportsRes.getkCalWalk());
            Logger.error(logTag, " " + sportsRes.getDistanceRun() + " "
                    + sportsRes.getkCalRun());

            // Type 2 uses the combined totals. Type 1 adds the run and walk parts; for example,
            // 300 run and 1200 walk steps give step 1500.
            if (pedoData.getType() == 2) {
                step = pedoData.getAllNumData();
                dist = sportsRes.getDistance();
                caloir = sportsRes.getkCal();
            } else {
                step = pedoData.getRunNumData() + pedoData.getWalkNumData();
                dist = sportsRes.getDistanceRun() + sportsRes.getDistanceWalk();
                caloir = sportsRes.getkCalRun() + sportsRes.getkCalWalk();
            }

            Logger.error(logTag, "dist  " + dist + " calorie  " + caloir);

            SleepDataBean sleepDataBean = sharkeyFunc.sleep()
                    .analysisSleepData(comm.getSleepData());

            sleepDataBean.getSleep_time_total();
            int deepTime = sleepDataBean.getSleep_time_deep();
            int lightTime = sleepDataBean.getSleep_time_light();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("deviceType", 1);
                jsonObject.put("step", "" + step);
                // A US locale keeps the decimal point a dot on any device. For example, calories
                // 123 become "123.0" and a distance of 2.36 becomes "2.4".
                DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                jsonObject.put("calorie", "" + decimalFormat.format(caloir));
                jsonObject.put("dist", "" + decimalFormat.format(dist));
                // First message: the step record with deviceType 1.
                dataCallback.onParseCallback(0, jsonObject.toString(), true);
                Logger.error(logTag, jsonObject.toString());


                // 睡眠数据写入同一个对象
                jsonObject.put("deviceType", 2);

                // The same object is reused, so the sleep message still carries step, calorie and
                // dist, with deviceType now set to 2.
                jsonObject.put("deepSleep", deepTime);
                jsonObject.put("lightSleep", lightTime);
                // Only deep and light sleep are counted. For example, deep 120 and light 300 give
                // 420 for both effectDuration and duration.
                int totalTime = deepTime + lightTime;
                jsonObject.put("effectDuration", totalTime);
                jsonObject.put("takeOff", 0);
                jsonObject.put("duration", totalTime);
                jsonObject.put("startMinutes", sleepDataBean.getStartMinutes());

                List<SleepDetailBean> mList = sleepDataBean.getDetailList();

                // start_at is the first detail's start and end_at the last detail's end, in epoch
                // milliseconds. A null or empty list, or a null bean or date, leaves that key out.
                if (mList != null) {
                    if (mList.size() > 0) {
                        //获取开始时间
                        SleepDetailBean start_time_bean = mList.get(0);

                        if (start_time_bean != null) {
                            Date start_Date = start_time_bean.getSleepStartMinutes();
                            if (start_Date != null) {
                                jsonObject.put("start_at", start_Date.getTime());

                                Logger.error(logTag, "start_at  " + start_Date.getTime());
                            }

                        }

                        //下面是获取最后结束时间
                        SleepDetailBean end_time_bean = mList.get(mList.size() - 1);
                        if (end_time_bean != null) {
                            Date end_Date = end_time_bean.getSleepEndMinutes();
                            if (end_Date != null) {
                                jsonObject.put("end_at", end_Date.getTime());
                                Logger.error(logTag, "end_at  " + end_Date.getTime());
                            }
                        }

                    }
                }


                // Second message: the combined sleep record.
                dataCallback.onParseCallback(0, jsonObject.toString(), true);
                Logger.error(logTag, jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Retries while i < 3, sleeping 1 s each time, so at most four reads (i = 0, 1, 2, 3)
            // run before it gives up with no callback.
            if (i < 3) {     //最多重试三次
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                readPedoData(i + 1);
            }
        }
    }

    @Override
    public void scanBluetooth(final ScanCallback2 scanCallback, long duration) {
        this.scanCallback = scanCallback;
        bluetoothMode = 1;
        // Results from an earlier scan are discarded before the new listener adds entries.
        scanResults.clear();
        sharkeyFunc.scan().scan(new IScanListener() {
            @Override
            public List<String> exceptMac() {
                return null;
            }

            @Override
            public void onScan(Sharkey sharkey, int status) {

                String name = sharkey.getName();

                String deviceAddress = sharkey.getMac();

                Logger.debug(logTag, "device: "
                        + name + "  mac: "
                        + deviceAddress);

                // Entries without a MAC are skipped, because the MAC is part of the map key below.
                if (TextUtils.isEmpty(deviceAddress)) {
                    return;
                }

                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                // The "device" key is present but always null, since only the SDK's Sharkey object
                // is available here.
                hashMap.put("device", null);
                hashMap.put("name", name);
                hashMap.put("mac", deviceAddress);
                hashMap.put("pairtype", sharkey.getPairType());
                hashMap.put("sernum", sharkey.getSerNum());
                hashMap.put("type", sharkey.getType());
                hashMap.put("typename", sharkey.getTypeName());
                hashMap.put("version", sharkey.getVersion());

                Logger.debug(logTag, "device: "
                        + name + "  mac: "
                        + deviceAddress);

                //同名同地址的设备只保留第一个
                if (!scanResults.containsKey(name + ":" + deviceAddress)) {
                    scanResults.put(name + ":" + deviceAddress, hashMap);
                }

            }
        });


        // The collected map is handed to scanCallback 10 s after the scan starts, whatever has
        // arrived by then.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanCallback.onScanResult(scanResults);
            }
        }, 10000);
    }

    @Override
    public void setDevice(String name, String mac) {
        // The base class is updated first, then the local copies that connectDevice matches
        // against.
        super.setDevice(name, mac);

        Logger.error(logTag, "deviceName   " + name);
        Logger.error(logTag, "deviceMac  " + mac);

        setDeviceName(name);
        setDeviceMac(mac);
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        // connectDevice compares scanned MACs against this copy, not against the base class value.
        this.deviceMac25 = deviceMac;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback, byte[] commander) {
        // Nothing is written to the band; only the callback is kept for readPedoData.
        this.dataCallback = dataCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] commander) {
        this.dataCallback = dataCallback;
    }
}
