/*
 * Drives an ECG card through the com.torvolio.ecgcard SDK. It scans for cards, connects to the one
 * at deviceMac and draws the incoming filtered samples into an ECGMainView held off screen. Once
 * enough segments are drawn, it disconnects and reports a JSON summary that points to a saved
 * image of the waveform. scanBluetooth starts a timed SDK scan that reports a name:mac map to
 * ScanCallback2, and connectDevice resets the recording state and connects. Filtered data drives
 * collectState (0 collecting, 1 done, 2 stopped), which the data listener and drawWaveform share;
 * heartRateAvg and beginTime are filled by other callbacks and read only when the summary is
 * built.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;
import cn.jalvovio.core.lib.bluetooth.utils.BitmapUtil;
import cn.jalvovio.core.lib.bluetooth.view.ECGMainView;

import com.l.a.b.d;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgCardConnector extends BaseBluetoothDevice {

    private String deviceName = "";
    private String deviceMac;

    private ScanCallback2 scanCallback;
    /**
     * Keyed by name:mac, so finding the same card again replaces its entry instead of adding one;
     * cleared at the start of each scan.
     */
    protected final HashMap<String, HashMap<String, Object>> foundDevices = new HashMap<>();

    private ConnectCallback connectCallback;
    private DataCallback dataCallback;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the connector; the scan timeout runs on that thread.
     */
    public Handler scanHandler = new Handler();
    /**
     * Non-null only while a scan timeout is scheduled; closeBluetoothGatt uses this to decide
     * whether an SDK scan still has to be stopped.
     */
    private Runnable scanTimeout;

    private Context context;
    private com.torvolio.ecgcard.a.EcgCard ecgCard;

    /**
     * Samples not yet drawn; appended by the data listener and replaced by drawWaveform and
     * connectDevice, which is why it is volatile.
     */
    private volatile List<Float> waveData;
    /**
     * Not shown on screen by this class; it is drawn into and later rendered to an image file for
     * the summary.
     */
    private ECGMainView ecgView;
    //0正在收集1收集完成2收集完成，已停止发送数据
    private int collectState;
    //已绘制的数据段数(每段约500个点)
    private int sampleCount;
    private int heartRateAvg = 0;
    /**
     * Set when the card connects; endTime is not measured but derived from beginTime when
     * collection ends.
     */
    private long beginTime = 0;
    private long endTime = 0;

    //计算年龄
    private int calculateAge(String birthday) {
        // Parses yyyy-MM-dd. If parsing fails, cal keeps today's date, so the birth fields equal
        // today's and the result is 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date birthDay = null;
        try {
            birthDay = simpleDateFormat.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        if (birthDay != null) {
            cal.setTime(birthDay);
        }
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        // Starts from the year difference and subtracts one while this year's birthday is still
        // ahead. Example: a difference of 34, same month, birth day 15 and today 14 gives 33; a
        // birth month later than the current one also gives 33.
        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth)
                    age--;
            } else {
                age--;
            }
        }

        return age;
    }

    public EcgCardConnector(Context context) {
        this(context, null);
    }

    /**
     * The fields still hold their defaults here, so the base setters receive them unchanged until
     * setDeviceMac is called; initSdk runs before any scan or connect can use the SDK.
     */
    public EcgCardConnector(Context context, DeviceConfig config) {
        super(context, config);
        this.context = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        waveData = new ArrayList<>();
        ecgView = new ECGMainView(context);
        Logger.error(tag, "===connect time1===" + time);

        initSdk();
    }

    /**
     * Restarts the scan: earlier results are cleared and any pending timeout is cancelled, so only
     * the newest one fires. After time milliseconds the timeout stops the SDK scan and reports the
     * map once more; cards are also reported as they are found.
     */
    private void startScan(long time) {
        foundDevices.clear();
        if (scanTimeout != null) scanHandler.removeCallbacks(scanTimeout);
        scanTimeout = new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so closeBluetoothGatt no longer treats the scan as running.
                scanTimeout = null;
                com.torvolio.ecgcard.a.EcgCard.stopScan();

                if (scanCallback == null) return;

                scanCallback.onScanResult(foundDevices);
            }
        });
        scanHandler.postDelayed(scanTimeout, time);

        com.torvolio.ecgcard.a.EcgCard.scanDevice(new d() {
            @Override
            public void onScanCanceled() {

            }

            @Override
            public void onScanStopped() {

            }

            @Override
            public void onDeviceFound(com.l.a.a.a_2 device) {
                Logger.error(tag, device.getDevice().getName()
                        + "----" + device.getDevice().getAddress());

                HashMap<String, Object> deviceMap = new HashMap<>();
                deviceMap.put("device", device.getDevice());
                deviceMap.put("name", device.getDevice().getName());
                deviceMap.put("mac", device.getDevice().getAddress());
                // Each discovery reports the whole map, not just the new card.
                foundDevices.put(device.getDevice().getName()
                        + ":" + device.getDevice().getAddress(), deviceMap);
                if (scanCallback == null) return;

                scanCallback.onScanResult(foundDevices);
            }
        });
    }

    /**
     * Passes the application context rather than the context given to the constructor.
     */
    private void initSdk() {
        com.torvolio.ecgcard.a.EcgCard.init(context.getApplicationContext());
    }

    /**
     * Gets the SDK card object for deviceMac, registers the data listener and only then starts the
     * connection. connectDevice calls this only with a non-empty MAC, after storing
     * connectCallback, which the connection callbacks use without a null check.
     */
    private void connectEcg() {
        Logger.error(tag, "deviceMac = " + deviceMac);
        ecgCard = com.torvolio.ecgcard.a.EcgCard.getInstance(deviceMac);
        ecgCard.setDataListener(new com.torvolio.ecgcard.a.a.EcgCardDataListener() {
            @Override
            public void receiveEcgSourceData(List<Float> ecgList) {
            }

            @Override
            public void receiverHeartRate(int average) {
                Logger.error(tag, "当前心跳:" + average);
                if (average != 0) {
                    // A running pairwise mean, not an arithmetic mean, so recent readings weigh
                    // more. The first reading seeds the mean: 80 gives 80, another 80 gives 80.
                    // Zero readings are skipped.
                    heartRateAvg = heartRateAvg == 0 ? average : (heartRateAvg + average) / 2;
                }
            }

            @Override
            public void receiveBFR(Integer bfr) {
            }

            @Override
            public void receiveSerial(String serialKey) {
                Logger.error(tag, "序列号:" + serialKey);
            }

            @Override
            public void receiveHardVersion(String hardVersion) {
                Logger.error(tag, "固件版本:" + hardVersion);
            }

            @Override
            public void receiveBattery(Integer battery) {
                Logger.error(tag, "电量:" + battery);
            }

            @Override
            public void signalInterference(int stength) {
                Logger.error(tag, "信号强度:" + stength);
            }

            @Override
            public void receiveEcgFilterData(com.torvolio.ecgcard.algorithm.bean.FilteredEcgData ecgData, int lead) {
                super.receiveEcgFilterData(ecgData, lead);
                Log.i(tag, "isStop===" + collectState);
                // Every filtered packet is forwarded with device code 13, whatever the
                // collectState.
                dataCallback.deviceMsgCallBack(13, ecgData);
                // drawWaveform sets state 1 once enough segments are drawn. The next packet moves
                // it to state 2, so the summary is built once; after that, packets are only
                // forwarded.
                if (collectState == 1) {
                    collectState = 2;
                    // Example: with time 30 and beginTime t, endTime is t + 30000 ms, however long
                    // collection really took.
                    endTime = beginTime + time * 1000;
                    // Disconnects the card; a pending scan is also stopped there.
                    closeBluetoothGatt();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits 2 s on a separate thread before rendering ecgView to an
                                // image.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.i(tag, "===开始保存图片===");
                            String filePath = BitmapUtil.viewSaveToImage(context, ecgView);
                            Log.i(tag, "filePath=====" + filePath);
                            JSONObject jo = new JSONObject();
                            // No summary is reported when the image path is empty.
                            if (!TextUtils.isEmpty(filePath)) {
                                try {
                                    jo.put("deviceType", 13);
                                    jo.put("age", calculateAge(userData.getBirthday()));
                                    // userData sex 1 maps to gender 0; any other value maps to 1.
                                    jo.put("gender", userData.getSex() == 1 ? 0 : 1);
                                    jo.put("height", userData.getHeight());
                                    jo.put("weight", userData.getWeight());
                                    jo.put("begin_time", beginTime);
                                    jo.put("end_time", endTime);
                                    jo.put("avg_hr", heartRateAvg);
                                    jo.put("ecg_img", filePath);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (dataCallback != null)
                                    dataCallback.onParseCallback(0, jo.toString(), true);
                            }
                        }
                    }).start();
                } else if (collectState == 0) {
                    // Samples are buffered and drawn only in state 0.
                    waveData.addAll(ecgData.filteredData);
                    drawWaveform();
                }
            }

            @Override
            public void receiveTouchMode(int touchMode) {
                Logger.error(tag, "receiveTouchMode: mode = " + touchMode);
            }

        });
        ecgCard.connectEcgCard(new com.l.a.b.b_2() {
            @Override
            public void onConnectSuccess() {
                // Reports codes 2 then 3 and starts the recording clock; endTime is later derived
                // from beginTime.
                connectCallback.onConnectSuccess(null, 2);
                connectCallback.onServicesDiscovered(null, 3);
                beginTime = System.currentTimeMillis();
            }

            @Override
            public void onDisconnect() {
                // A drop after connecting is reported the same way as a failed connection.
                connectCallback.onConnectFailure(null);
            }

            @Override
            public void onConnectFaild() {
                connectCallback.onConnectFailure(null);

            }
        });
    }

    /**
     * Does nothing if connectEcg never ran.
     */
    private void disconnectEcg() {
        if (ecgCard != null) {
            ecgCard.disConnect(deviceMac);
        }
    }

    /**
     * Draws buffered samples in segments while at least 500 are waiting: each pass hands the first
     * 499 to ecgView and keeps the rest from index 499 on. Example: 1200 buffered draws one
     * segment and keeps 701, then another and keeps 202, which wait for the next packet. When
     * sampleCount reaches time, state becomes 1 and the rest stay undrawn.
     */
    private void drawWaveform() {
        while (waveData.size() >= 500) {
            if (sampleCount >= time) {
                collectState = 1;
                break;
            }
            sampleCount++;
            ecgView.setData(waveData.subList(0, 499), 2, 500.0f);
            waveData = new ArrayList<>(waveData.subList(499, waveData.size()));
        }
    }

    /**
     * Stops the SDK scan only when a timeout is still pending, that is, while a scan is taken to
     * be running, then disconnects the card.
     */
    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        if (scanTimeout != null) {
            scanHandler.removeCallbacks(scanTimeout);
            scanTimeout = null;
            com.torvolio.ecgcard.a.EcgCard.stopScan();
        }
        disconnectEcg();
    }

    /**
     * Resets the recording state (state 0, no segments, empty buffer, no heart rate) so a repeated
     * connect starts a fresh recording. With an empty MAC it returns without connecting or calling
     * either callback.
     */
    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanCallback, Activity activity, View view) {
        this.connectCallback = connectCallback;
        this.scanCallback = scanCallback;
        time = time;
        collectState = 0;
        sampleCount = 0;
        waveData = new ArrayList<>();
        heartRateAvg = 0;
        Logger.error(tag, "connectDevice: mac = " + deviceMac);
        if (TextUtils.isEmpty(deviceMac)) {
            return;
        }
        connectEcg();
    }

    /**
     * Each DataCallback method here only stores the callback. The last one stored receives both
     * the forwarded packets and the final summary.
     */
    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        dataCallback = callback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        dataCallback = callback;
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        dataCallback = callback;
    }

    /**
     * Returns null; results go out through dataCallback instead.
     */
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

    /**
     * timeout is the delay in milliseconds before the scan is stopped and the final results are
     * reported.
     */
    @Override
    public void scanBluetooth(ScanCallback2 callback, long timeout) {
        scanCallback = callback;

        Logger.error(tag, "===scanBluetooth===");

        startScan(timeout);
    }

    /**
     * Kept in step with the base class; connectEcg and connectDevice read the local copy.
     */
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

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] data) {
        dataCallback = callback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] data) {
        dataCallback = callback;
    }
}
