/*
 * Drives a vendor heart-rate and breathing sleep monitor through the vendor's client singleton and
 * hands a sleep summary to the app as JSON. connectDevice starts a timed BLE scan for targetMac.
 * On the first match, the local name is taken from the advertisement's 0xFF field and login is
 * called. A successful login tells connectCallback, then chains startAutoCollection,
 * stopCollectionThenDownload and downloadHistory; each step starts the next from its result
 * callback, whatever that result was. downloadHistory picks the newest history record and sends
 * its analysis to dataListener, which whichever DataCallback setter ran last has stored. The found
 * flag makes sure that each scan logs in at most once.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;
import cn.jalvovio.core.lib.bluetooth.scan.TimedLeScanCallback;

import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.core.heartbreath.domain.LoginBean;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PelrerexHeartBreathDevice extends BaseBluetoothDevice {


    private final String TAG = PelrerexHeartBreathDevice.class.getSimpleName();
    /**
     * Stored through setDeviceName, but scanning matches only on targetMac, so this name has no
     * part in selecting the device.
     */
    private String deviceName = "Z2";
    private String targetMac = "";
    /**
     * Set on the first scan match. It blocks repeated logins while the scan goes on and tells
     * onScanTimeout whether to report failure. connectDevice clears it.
     */
    private boolean found = false;

    private com.pelrerex.sdk.c.HeartBreathClient sleepManager;
    private ScanCallback2 listener;
    private ConnectCallback connectCallback;
    /**
     * Receives the final JSON from downloadHistory. It must have been set through one of the
     * DataCallback methods before the download completes.
     */
    private DataCallback dataListener;

    private Context appContext;

    public PelrerexHeartBreathDevice(Context context) {
        this(context, null);
    }

    /**
     * Silences lint about the API level; BLE scanning through the platform first appears in
     * Android 4.3 (API 18).
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public PelrerexHeartBreathDevice(Context context, DeviceConfig config) {
        super(context, config);
        appContext = context;
        setDeviceName(deviceName);
        setDeviceMac(targetMac);

        sleepManager = com.pelrerex.sdk.c.HeartBreathClient.getInstance(context);
    }

    @Override
    public void connectDevice(final ConnectCallback cb, ScanCallback2 listener, Activity activity, View content) {
        // Clearing found lets a new attempt log in again. The scan runs for 8000 ms before
        // onScanTimeout fires.
        found = false;
        connectCallback = cb;
        this.listener = listener;
        scanBluetooth(8000);
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        // After super stores the values, the overridden setters run again so that the local
        // deviceName and targetMac fields are updated as well.
        super.setDevice(deviceName, deviceMac);
        Logger.e(TAG, "deviceName   " + deviceName);
        Logger.e(TAG, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.targetMac = deviceMac;
    }

    @Override
    public void onServicesDiscovered(DataCallback callback) {
        // Each DataCallback method here only stores the callback. No GATT operation is made, and
        // any command bytes are ignored.
        dataListener = callback;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback callback) {
        dataListener = callback;
    }

    @Override
    public void enableNotificationOfCharacteristic(DataCallback callback) {
        dataListener = callback;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback callback, byte[] command) {
        dataListener = callback;
    }

    @Override
    public void readDataFromDescriptor(DataCallback callback) {
        dataListener = callback;
    }

    @Override
    public void enableNotificationOfDescriptor(DataCallback callback) {
        dataListener = callback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback callback, byte[] command) {
        dataListener = callback;
    }

    /**
     * Walks BLE advertising structures, each a length byte, a type byte and then len-1 data bytes,
     * and returns the first field of the requested type as a String, or null if there is none. For
     * example, with 02 01 06 05 FF a b c d: the first field has type 01, so i moves to 3, and
     * there len 5 with type FF matches and the 4 bytes a b c d come back.
     */
    private String parseAdvField(int type, byte[] adv_data) {
        int len, _type, i;
        byte[] name = null;
        for (i = 0; i < adv_data.length; ) {
            len = 0xFF & adv_data[i];
            _type = 0xFF & adv_data[i + 1];
            // Stops at a zero-length padding byte, or at a field that would go past the 31-byte
            // legacy advertising payload. In the example, 3+5+1=9 is within that limit.
            if (0 == len || (i + len + 1) > 0x1F) {
                break;
            }
            if (type == _type) {
                // The type byte is counted in len, so the data is one byte shorter.
                name = new byte[len - 1];
                for (int pos = 0; pos < len - 1; pos++) {
                    name[pos] = adv_data[i + 2 + pos];
                }
                break;
            } else {
                i += len + 1;  // 跳转到len的下一字节，len是后面有效字段的长度
            }
        }
        String retNmae = null;
        if (name != null) {
            // The bytes are decoded with the platform default charset.
            retNmae = new String(name);
        }
        return retNmae;
    }

    private void login(String localName, String addr) {
        // The result callback decides the connect outcome. On success the app is told that it is
        // connected, and collection setup starts; on failure, onConnectFailure is called.
        sleepManager.login(localName, addr, "9-0", 100, 10000, new com.pelrerex.sdk.api.ResultCallback<LoginBean>() {

            @Override
            public void onResultCallback(com.pelrerex.sdk.manager.CallbackData<LoginBean> cd) {
                Logger.e(TAG, "cd.isSuccess===" + cd.isSuccess());

                if (cd.isSuccess()) {
                    connectCallback.onConnectSuccess(null, 2);
                    connectCallback.onServicesDiscovered(null, 3);
                    startAutoCollection();
                } else {
                    connectCallback.onConnectFailure(null);
                }
            }
        });
    }

    private void startAutoCollection() {
        // Whether the setting succeeded or not, it is only logged, and the chain always goes on to
        // stopCollectionThenDownload.
        sleepManager.setAutoCollection(true, 22, 0, 9 * 60, 1000, new com.pelrerex.sdk.api.ResultCallback() {
            @Override
            public void onResultCallback(com.pelrerex.sdk.manager.CallbackData cd) {
                Logger.d(TAG, "callbackData ==" + cd);
                if (null != cd && cd.isSuccess()) {
                    Logger.d(TAG, "set success");

                } else {
                    Logger.d(TAG, "set fail");
                }
                stopCollectionThenDownload();
            }
        });
    }

    private void stopCollectionThenDownload() {
        // From 07:00 onward, collection is stopped before downloading. Before 07:00 the download
        // starts at once and collection keeps running.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 7) {
            sleepManager.stopCollection(1000, new com.pelrerex.sdk.api.ResultCallback() {
                @Override
                public void onResultCallback(com.pelrerex.sdk.manager.CallbackData cd) {
                    Logger.i("onDataCallback===" + cd.isSuccess());
                    if (cd.isSuccess()) {
                        Logger.d(TAG, "停止采集成功");

                    } else {
                        Logger.d(TAG, "停止采集失败");
                    }
                    downloadHistory();
                }
            });
        } else {
            downloadHistory();
        }
    }

    private void downloadHistory() {
        Calendar cc = Calendar.getInstance();
        // The end of the download window is the current time in epoch seconds.
        int entTime = (int) (cc.getTimeInMillis() / 1000);

        // Calendar is lenient by default, so day -10 rolls back into the previous month: in March
        // of a non-leap year, day 0 is Feb 28, which makes day -10 Feb 18, and the start becomes
        // Feb 18 20:00:00. Milliseconds are not reset, and are lost in the division by 1000.
        cc.set(Calendar.DAY_OF_MONTH, -10);
        cc.set(Calendar.HOUR_OF_DAY, 20);
        cc.set(Calendar.MINUTE, 0);
        cc.set(Calendar.SECOND, 0);
        int startTime = (int) (cc.getTimeInMillis() / 1000);
        Logger.i(TAG, " startTime" + startTime);
        Logger.i(TAG, " endTime" + entTime);
        // On success the result is a List of HistoryData. On failure a fixed JSON string goes to
        // dataListener with the success flag set to false.
        sleepManager.historyDownload(startTime, entTime, 1, new com.pelrerex.sdk.api.ResultCallback() {
            @Override
            public void onResultCallback(com.pelrerex.sdk.manager.CallbackData cd) {
                Logger.i(TAG, " onDataCallback" + cd.isSuccess());
                if (cd.isSuccess()) {
                    final List<HistoryData> list = (List<HistoryData>) cd.getResult();
                    Logger.i(TAG, " download data before sort:" + list.size());
                    JSONObject json = new JSONObject();
                    try {
                        // Every path that has no analysis sends just this object,
                        // {"deviceType":2}, with success true. Only a record that has an analysis
                        // changes the type to 11.
                        json.put("deviceType", 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (list != null && list.size() > 0) {
                        Logger.i(TAG, " download data after sort:" + list);
                        // The comparator orders records newest first, so get(0) below is the most
                        // recent session.
                        Collections.sort(list, new HistoryDataComparator());
                        Logger.i(TAG, " download data after sort:" + list);
                        if (list != null && list.size() > 0) {
                            HistoryData historyData = list.get(0);
                            if (historyData != null) {
                                Logger.i(TAG, "historyData 1 = " + historyData);
                                Logger.i(TAG, "analysis 0 = " + historyData.getAnaly());
                                Analysis analysis = historyData.getAnaly();
                                Logger.i(TAG, "analysis 0 = " + analysis);
                                if (null == analysis) {
                                    // 无分析数据
                                    Logger.i(TAG, "onParseCallback = " + json.toString());
                                    dataListener.onParseCallback(0, json.toString(), true);
                                } else {
                                    // Each total from the analysis is multiplied by 60. For
                                    // example, with deep 90, light 200, in-sleep 30 and wake 20:
                                    // deepSleep=5400, lightSleep=12000, effectDuration=19200 and
                                    // duration=20400.
                                    int deepSleep = 60 * analysis.getDeepSleepAllTime();
                                    int lightSleep = 60 * analysis.getLightSleepAllTime();
                                    int effectDuration = deepSleep + lightSleep + 60 * analysis.getInSleepAllTime();
                                    int duration = deepSleep + lightSleep + 60 * analysis.getWakeAllTime() + 60 * analysis.getInSleepAllTime();
                                    int moderateDuration = 60 * analysis.getInSleepAllTime();
                                    // Integer division truncates, so the three sleep shares need
                                    // not add up to 100. With the numbers above, deep 28, light 62
                                    // and moderate 9 make 99, and the zero checks keep an empty
                                    // analysis from dividing by zero.
                                    int deepSleepPercent = effectDuration == 0 ? 0 : deepSleep * 100 / effectDuration;
                                    int lightSleepPercent = effectDuration == 0 ? 0 : lightSleep * 100 / effectDuration;
                                    int moderatePercent = effectDuration == 0 ? 0 : moderateDuration * 100 / effectDuration;
                                    // The awake share is taken over the whole duration, wake time
                                    // included, rather than over effectDuration; in the example,
                                    // 1200*100/20400 gives 5.
                                    int wakeSleepPercent = duration == 0 ? 0 : 60 * analysis.getWakeAllTime() * 100 / duration;
                                    try {
                                        json.put("deviceType", 11);
                                        json.put("deepSleep", deepSleep);
                                        json.put("deep_percent", deepSleepPercent);
                                        json.put("lightSleep", lightSleep);
                                        json.put("light_percent", lightSleepPercent);
                                        json.put("effectDuration", effectDuration);
                                        json.put("duration", duration);
                                        // Multiplying by 1000L makes the product a long, giving
                                        // milliseconds without int overflow.
                                        json.put("start_at", analysis.getFallsleepTimeStamp() * 1000L);
                                        json.put("end_at", analysis.getWakeupTimeStamp() * 1000L);
                                        json.put("awake_percent", wakeSleepPercent);
                                        json.put("awake_duration", 60 * analysis.getWakeAllTime());
                                        json.put("moderate_duration", 60 * analysis.getInSleepAllTime());
                                        json.put("moderate_percent", moderatePercent);
                                        json.put("avg_heart_rate", analysis.getAverageHeartBeatRate());
                                        json.put("avg_breath", analysis.getAverageBreathRate());
                                        json.put("apnea_times", analysis.getBreathPauseTimes());
                                        json.put("apnea_duration", analysis.getBreathPauseAllTime());
                                        json.put("movement_times", analysis.getBodyMovementTimes());
                                        dataListener.onParseCallback(0, json.toString(), true);
                                        Logger.e(TAG, json.toString());
                                    } catch (JSONException e) {
                                        // If a put fails, the object built up to that point is
                                        // still sent, marked as a success.
                                        dataListener.onParseCallback(0, json.toString(), true);
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                dataListener.onParseCallback(0, json.toString(), true);
                            }
                        } else {
                            dataListener.onParseCallback(0, json.toString(), true);
                        }
                    } else {
                        dataListener.onParseCallback(0, json.toString(), true);
                        Logger.i(TAG, " 无数据");
                    }
                } else {
                    // A failed download reaches the app as onBleDataErr.
                    dataListener.onParseCallback(0, "{\"deviceType\":-1}", false);
                }
            }
        });

    }

    /**
     * Sorts by summary start time in descending order, so that the latest session comes first;
     * equal start times keep their relative order, since Collections.sort is stable.
     */
    class HistoryDataComparator implements Comparator<HistoryData> {
        @Override
        public int compare(HistoryData o1, HistoryData o2) {
            if (o1.getSummary().getStartTime() < o2.getSummary().getStartTime()) {
                return 1;
            } else if (o1.getSummary().getStartTime() > o2.getSummary().getStartTime()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public String parse(int deviceType, String packet) {

        return null;
    }

    public void scanBluetooth(long timeout) {
        bleClient = getBleClient();
        // When already connected, the method returns without scanning and without calling
        // connectCallback.
        if (isConnected()) return;
        if (bleClient != null) {

            bleClient.startLeScan(new TimedLeScanCallback(timeout) {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    String deviceName = device.getName();
                    String deviceMac = device.getAddress();

                    Logger.d(TAG, "device: " + deviceName + "  mac: " + deviceMac);

                    Logger.d(TAG, "deviceMac: " + deviceMac);
                    // Only an exact match with targetMac counts, so with the default empty address
                    // nothing matches and the scan ends in onConnectFailure.
                    if (!found && deviceMac.equals(targetMac)) {
                        found = true;

                        // 从广播数据中取类型为0xFF的字段，并去掉首尾空白
                        String localName = parseAdvField(0xFF, scanRecord);
                        // The local name may be null if the advertisement has no 0xFF field; login
                        // is then called with null.
                        if (localName != null) localName = localName.trim();
                        Logger.d(TAG, "loginDevice1 :" + localName);
                        login(localName, deviceMac);
                    }
                }

                @Override
                public void onScanTimeout() {
                    Logger.d(TAG, targetMac + " ：扫描时间结束... " + listener);

                    // A match inside the timeout suppresses this failure, and login reports the
                    // outcome instead.
                    if (!found) connectCallback.onConnectFailure(null);
                }

            });
        } else {
            // With no BLE client available, the attempt fails at once instead of scanning.
            connectCallback.onConnectFailure(null);
        }
    }

    @Override
    public void closeBluetoothGatt() {
        // The vendor client keeps its own connection, so it is disconnected as well as the base
        // GATT.
        super.closeBluetoothGatt();
        if (sleepManager != null)
            sleepManager.disconnect();
    }

}
