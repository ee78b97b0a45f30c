/*
 * Drives a sport watch through a vendor BLE SDK. It scans for watches, connects to one whose
 * address contains the configured MAC, and after connecting pulls step and heart-rate data and
 * hands it to a DataCallback as JSON. Scans and connection attempts share startScan, which runs
 * the SDK search and a main-thread timer that ends it; isConnecting decides whether the timer
 * reports scan results or a connect failure. Once connectListener sees a connection, asynchronous
 * SDK calls run in a fixed order: time sync, step summary list, last step file, step totals,
 * heart-rate summary list, last heart-rate file. The chain disconnects through closeBluetoothGatt
 * when a call fails, a list is empty or the last report is sent.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.zalvelio.sportwatch.ble.BleCommands;
import com.zalvelio.sportwatch.ble.BleSdk;
import com.zalvelio.sportwatch.ble.WatchTimeSync;
import com.zalvelio.sportwatch.ble.action.bpm.entity.BpmFileData;
import com.zalvelio.sportwatch.ble.action.bpm.entity.BpmFileInfo;
import com.zalvelio.sportwatch.ble.action.step.entity.StepCountRecord;
import com.zalvelio.sportwatch.ble.action.step.entity.StepFileInfo;
import com.zalvelio.sportwatch.ble.action.step.entity.StepRecord;
import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.GlobalListener;
import com.zalvelio.sportwatch.ble.callback.ProgressCallback;
import com.zalvelio.sportwatch.ble.callback.ResultCallback;
import com.zalvelio.sportwatch.ble.callback.SearchListener;
import com.zalvelio.sportwatch.ble.callback.SyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts the watch SDK to the BaseBleDevice interface; the generic read, write and notify
 * overrides only record the DataCallback that the sync chain later reports to.
 */
public class SportWatchDevice extends BaseBleDevice {

    private final String tag = SportWatchDevice.class.getSimpleName();

    /**
     * Receives the collected scanResults when a scan's timer fires.
     */
    private ScanCallback2 scanCallback;

    /**
     * Told about connection success, service discovery and failure; while it is null, a successful
     * connection does not start the data sync.
     */
    private ConnectCallback connectCallback;

    /**
     * Set by any of the read, write, notify or service-discovery overrides; step and heart-rate
     * JSON go here, and nothing is sent while it is null.
     */
    private DataCallback dataCallback;

    private String deviceName = "";

    /**
     * Address that a found device's address must contain to be connected to while isConnecting is
     * true.
     */
    private String macAddress = "";

    /**
     * True from connectDevice until the next scanBluetooth; decides whether found devices are
     * connected to and what the scan timer reports.
     */
    private boolean isConnecting = false;

    /**
     * Set when a matching device is found during the current scan and reset at the start of each
     * scan; the timer uses it to tell a connect failure from a match.
     */
    private boolean connected = false;

    /**
     * 系列设备
     */
    private boolean isSeriesDevice = false;

    /**
     * Runs the scan timeout on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Refilled from each summary list response; only the last entry is used.
     */
    private List<StepFileInfo> stepSummaries = new ArrayList<>();
    private List<BpmFileInfo> bpmSummaries = new ArrayList<>();

    /**
     * Step sum of the most recently processed step file.
     */
    private int totalSteps=0;

    /**
     * Lets the first failure event after connectDevice pass without being reported; later failures
     * reach connectCallback.
     */
    private boolean firstAttempt = true;

    public SportWatchDevice(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public SportWatchDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        this.context = context;
        // Pushes the current name and address fields to the base class so the base and local
        // copies agree from the start.
        setDeviceName(deviceName);
        setDeviceMac(macAddress);
        // The application context is cast to Application for the SDK's initialisation.
        BleSdk.initApplication((Application) context.getApplicationContext());
        BleSdk.getInstance().debugMode(true);
    }

    /**
     * Splits the value into value/60 and value%60, each zero-padded to two digits: 75 gives "0115"
     * and 605 gives "1005". Zero and negatives, including the -1 that processStepFile keeps when
     * no step was found, give "0000"; a quotient of 100 or more gives more than four digits.
     */
    private String formatDuration(int duration) {
        if (duration <= 0) {
            return "0000";
        } else {
            StringBuffer buffer = new StringBuffer();
            int quotient = duration / 60;
            int remainder = duration % 60;
            if (quotient < 10) {
                buffer.append("0");
            }

            buffer.append(quotient);
            if (remainder < 10) {
                buffer.append("0");
            }

            buffer.append(remainder);
            return buffer.toString();
        }
    }

    /**
     * 扫描
     *
     * @param delayTime
     */
    private void startScan(long delayTime) {
        // Runs one SDK search for delayTime milliseconds. The delayed task always stops the
        // search; then, in connect mode with no match seen, it reports a connect failure, and
        // otherwise it hands scanResults to scanCallback, which also happens in connect mode after
        // a match.
        connected = false;
        BleSdk.getInstance().startSearch(searchCallback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleSdk.getInstance().stopSearch();
                if (isConnecting && !connected) {
                    if (connectCallback != null) {
                        connectCallback.onConnectFailure(null);
                    }
                } else {
                    if (scanCallback != null) {
                        scanCallback.onScanResult(scanResults);
                    }
                }
            }
        }, delayTime);
    }

    private SearchListener searchCallback = new SearchListener() {
        @Override
        public void onSearch(int datTpeId, BluetoothDeviceSearchResult bluetoothDeviceSearchResult) {
            // Type 0 marks the start of a search and is only logged; type 1 carries a found
            // device; other types are ignored.
            switch (datTpeId) {
                case 0: {
                    Logger.i(tag, "准备搜索");
                }
                break;
                case 1: {

                    Logger.i(tag, "设备" + bluetoothDeviceSearchResult.getDevice().getName());
                    Logger.i(tag, "设备" + bluetoothDeviceSearchResult.getDevice().getAddress());
                    String deviceName = bluetoothDeviceSearchResult.getName();
                    // Each found device overwrites isSeriesDevice from its name; the value left by
                    // the matched device is passed to the step summary and step data requests.
                    if (deviceName.startsWith("S")) {
                        isSeriesDevice = true;
                    } else {
                        isSeriesDevice = false;
                    }
                    String deviceMac = bluetoothDeviceSearchResult.getDevice().getAddress();
                    // In connect mode a device whose address contains macAddress is connected to
                    // at once. The listener passed here does nothing; connection events are
                    // handled by connectListener, registered as a global listener in
                    // connectDevice.
                    if (isConnecting && deviceMac != null && deviceMac.contains(macAddress)) {
                        connected = true;
                        BleSdk.getInstance().stopSearch();
                        BleSdk.getInstance().connect(bluetoothDeviceSearchResult, new GlobalListener() {
                            @Override
                            public void onConnect(int i, BluetoothDeviceSearchResult bluetoothDeviceSearchResult) {
                            }
                        }, true);
                        // The matched device is not added to scanResults.
                        break;
                    }

                    // Each result is a map holding name and mac, with a null device entry.
                    HashMap<String, Object> bleDevice = new HashMap<String, Object>();
                    bleDevice.put("device", null);
                    bleDevice.put("name", deviceName);
                    bleDevice.put("mac", deviceMac);

                    // Keyed by name and address joined with a colon, so a device found twice in
                    // one scan is stored once and the first entry is kept; name "S01" and address
                    // "AA:BB" give key "S01:AA:BB".
                    if (!scanResults.containsKey(deviceName + ":" + deviceMac)) {
                        scanResults.put(deviceName + ":" + deviceMac, bleDevice);
                    }

                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * On type 0 it reports success and services discovered with the codes 2 and 3, then syncs the
     * watch time and, whatever the sync result, starts the data chain with syncStepSummaries. Any
     * other type is a failure.
     */
    private GlobalListener connectListener = new GlobalListener() {
        @Override
        public void onConnect(int type, BluetoothDeviceSearchResult bluetoothDeviceSearchResult) {
            if (type == 0) {
                Logger.i(tag, "连接成功");
                if (connectCallback != null) {
                    connectCallback.onConnectSuccess(null, 2);
                    connectCallback.onServicesDiscovered(null, 3);
                    WatchTimeSync.syncTime(true, new SyncCallback() {
                        @Override
                        public void onSyncTime(boolean b) {
                            Logger.i(tag, b ? "同步成功" : "同步失败");
                            syncStepSummaries();
                        }
                    });

                }

            } else {
                Logger.i(tag, "连接失败");
                // The first failure after connectDevice is swallowed while firstAttempt is true;
                // the flag is cleared after every failure event, so each later one is reported.
                if (connectCallback != null&&!firstAttempt) {
                    connectCallback.onConnectFailure(null);
                }
                firstAttempt=false;
            }
        }


    };

    /**
     * Averages the non-zero readings in groups keyed "0" to "239" and sends the average as JSON
     * with deviceType 8; each path through this method ends by disconnecting. Example: readings
     * 70, 0 and 81 give sum 151, count 2 and average 75 after integer division.
     */
    private void reportHeartRate(BpmFileData bpmFileData) {
        if (bpmFileData == null) {
            closeBluetoothGatt();
            return;
        }

        HashMap bpmRecordMap = bpmFileData.getReviceMap();
        int avgBpm = 0;
        int bpmSum = 0;
        int bpmCount = 0;
        for (int groupIndex = 0; groupIndex < 240; ++groupIndex) {
            List bpmList;
            // Missing group keys are skipped; each element is cast to Integer.
            if ((bpmList = (List) bpmRecordMap.get("" + groupIndex)) != null) {
                for (int itemIndex = 0; itemIndex < bpmList.size(); ++itemIndex) {
                    int currBpm = ((Integer) bpmList.get(itemIndex)).intValue();
                    Logger.i(tag, "bpm=======" + currBpm);
                    // Zero readings are left out. Each non-zero reading is added to the sum and
                    // counted, and the average is taken after the loop.
                    if (currBpm != 0) {
                        bpmSum += currBpm;
                        ++bpmCount;
                    }
                }
            }
        }
        if (bpmCount > 0) {
            avgBpm = bpmSum / bpmCount;
        }

        JSONObject healthData = new JSONObject();

        // Nothing is reported when every reading is zero or absent, but the watch is still
        // disconnected.
        if (avgBpm == 0) {
            closeBluetoothGatt();
            return;
        }
        try {
            healthData.put("deviceType", 8);
            healthData.put("HeartRate", avgBpm);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dataCallback != null) {
            // Code 0 and true are passed for every report this class sends.
            dataCallback.onParseCallback(0, healthData.toString(), true);
        }

        closeBluetoothGatt();
    }

    private void syncHeartRateFile(final BpmFileInfo fileInfo) {
        // Fetches one heart-rate file; result code 0 leads to reportHeartRate, any other code
        // disconnects. The progress callback only logs.
        BleCommands.getBPMFileData(fileInfo, new ResultCallback<BpmFileData>() {
            @Override
            public void onCallback(int resultCode, BpmFileData fileRecord) {
                if (resultCode == 0) {
                    reportHeartRate(fileRecord);
                } else {
                    closeBluetoothGatt();
                }
            }

        }, new ProgressCallback() {
            public void onStart() {
                Logger.i(tag, "同步中..");
            }

            public void onEnd(boolean isSuccess) {
                Logger.i(tag, isSuccess ? "同步成功" : "同步失败");
            }

            public void onProgress(int rate) {
                Logger.i(tag, "心率数据同步进度." + rate + "%");
            }
        });

    }

    /**
     * Sums the step counts in groups keyed "0" to "79" into totalSteps, counts the non-zero
     * entries, and records where the first non-zero entry sits as group*18 + item; a first step in
     * group 2 at item 5 gives 41. Date and time zone come from the file's summary holder.
     */
    private void processStepFile(StepRecord stepRecord) {
        String dataStr = stepRecord.getFileStepSummaryHolder().getFileDate();
        int timeZone = (int) stepRecord.getFileStepSummaryHolder().getTimezone();
        HashMap stepRecordMap = stepRecord.getReviceMap();

        // Reset so that a second file does not add to the previous total.
        totalSteps = 0;

        int dateElementId = 0;
        int totalMinuteCount = 0;
        int totalDuration = -1;

        // an exception stops the scan but keeps the steps counted so far
        while (dateElementId < 80) {
            try {
                List dataItem;
                if ((dataItem = (List) stepRecordMap.get("" + dateElementId)) != null) {
                    for (int itemIndex = 0; itemIndex < dataItem.size(); ++itemIndex) {
                        int currDataItemStepCount = ((Integer) dataItem.get(itemIndex)).intValue();
                        totalSteps += currDataItemStepCount;
                        if (currDataItemStepCount > 0) {
                            ++totalMinuteCount;
                            if (totalDuration == -1) {
                                totalDuration = dateElementId * 18 + itemIndex;
                            }
                        }
                    }
                }
                ++dateElementId;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        String timeDuration = formatDuration(totalDuration);

        String summary = "日期: " + dataStr + "，时区：" + timeZone + "，总步数：" + totalSteps + "，总分钟数：" + totalMinuteCount;
    }

    private void syncStepFile(final StepFileInfo fileInfo) {
        // Requests the step file in the series or non-series form set by the search callback; on
        // success it processes the file and then requests the totals for the same file, on failure
        // it disconnects.
        BleCommands.getStepData(fileInfo, isSeriesDevice, new ResultCallback<StepRecord>() {
            public void onCallback(int resultCode, StepRecord fileRecord) {
                if (resultCode == 0) {
                    processStepFile(fileRecord);
                    // Must follow processStepFile, because syncStepCount reports the totalSteps
                    // that call just computed.
                    syncStepCount(fileInfo);
                } else {
                    Logger.i(tag, "tipFail=======");
                    closeBluetoothGatt();
                }

            }
        }, new ProgressCallback() {
            public void onStart() {
                Logger.i(tag, "同步中..");
            }

            public void onEnd(boolean isSuccess) {
                Logger.i(tag, isSuccess ? "同步成功" : "同步失败");

            }

            public void onProgress(int rate) {
                Logger.i(tag, "计步数据同步进度." + rate + "%");

            }
        });

    }


    private void syncStepSummaries() {
        // First request of the data chain, made after the time sync; stepSummaries is replaced
        // with the watch's list.
        BleCommands.getStepSummaryList(isSeriesDevice, new ResultCallback<List<StepFileInfo>>() {
            public void onCallback(int resultCode, List<StepFileInfo> datas) {
                if (resultCode == 0) {
                    // Cleared first so entries from an earlier connection are not mixed in.
                    stepSummaries.clear();
                    if (datas != null) {
                        stepSummaries.addAll(datas);
                    }

                    // Only the last summary in the list is fetched. An empty list or a failed call
                    // ends the chain and disconnects.
                    if (stepSummaries.size() > 0) {
                        StepFileInfo lastFileInfo = stepSummaries.get(stepSummaries.size() - 1);
                        syncStepFile(lastFileInfo);
                        return;
                    }
                }
                closeBluetoothGatt();
            }
        });

    }


    private void syncStepCount(final StepFileInfo fileInfo) {
        // Reads calorie and distance totals for the file; calories are reported as the watch gives
        // them, while the reported distance is computed from totalSteps and the user's height.
        BleCommands.getStepCountData(fileInfo, new ResultCallback<StepCountRecord>() {
            public void onCallback(int resultCode, StepCountRecord fileRecord) {
                if (resultCode == 0) {
                    // The watch's own distance is only logged.
                    int watchDistance = fileRecord.getDistance();
                    int kcal = fileRecord.getKcal();
                    Logger.i(tag, "distance  ====" + watchDistance);
                    Logger.i(tag, "kcal   =====" + kcal);

                    // Stride is height*7/14, which is half the height truncated, and distance is
                    // steps*stride/100: height 170 and 1000 steps give stride 85 and distance 850.
                    int strideLen=(int)(7.0D * userData.getHeight() / 14.0D);
                    int distance=totalSteps*strideLen/100;

                    JSONObject healthData = new JSONObject();

                    try {
                        healthData.put("deviceType", 1);
                        healthData.put("step", totalSteps);
                        healthData.put("calorie", kcal);
                        healthData.put("dist",distance);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (dataCallback != null) {
                        dataCallback.onParseCallback(0, healthData.toString(), true);
                    }
                } else {
                    Logger.i(tag, "getStepCountData   同步失败");
                }
                // Runs after both branches, so a failed totals request still lets heart-rate data
                // be fetched.
                syncBpmSummaries();
            }
        });

    }

    private void syncBpmSummaries() {
        // Replaces bpmSummaries with the watch's heart-rate file list.
        BleCommands.getBPMSummaryList(new ResultCallback<List<BpmFileInfo>>() {
            public void onCallback(int resultCode, List<BpmFileInfo> datas) {
                if (resultCode == 0) {
                    bpmSummaries.clear();
                    if (datas != null) {
                        bpmSummaries.addAll(datas);
                    }

                    // Only the last heart-rate file is fetched. An empty list or a failed call
                    // ends the chain and disconnects.
                    if (bpmSummaries.size() > 0) {
                        BpmFileInfo lastFileInfo = bpmSummaries.get(bpmSummaries.size() - 1);
                        syncHeartRateFile(lastFileInfo);
                        return;
                    }
                }
                closeBluetoothGatt();
            }
        });

    }


    @Override
    public void closeBluetoothGatt() {
        // Besides the base close, disconnects the SDK and removes connectListener, so connection
        // events are not handled again until connectDevice registers it anew.
        super.closeBluetoothGatt();
        BleSdk.getInstance().disconnect();
        BleSdk.getInstance().removeGlobalListener(connectListener);
    }


    @Override
    public void connectDevice(ConnectCallback connectCallback, ScanCallback2 scanCallback, Activity activity, View view) {
        // Starts a 10-second search in connect mode; a device matching macAddress is connected to
        // from the search callback, and if none appears the timer reports onConnectFailure.
        this.connectCallback = connectCallback;
        this.scanCallback = scanCallback;

        isConnecting = true;

        // Reset so the first failure event of this attempt is not reported.
        firstAttempt=true;
        startScan(10 * 1000);

        // Registered after the search starts; closeBluetoothGatt removes it.
        BleSdk.getInstance().registerGlobalListener(connectListener);
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        // Stores the name and address both in the base class and in the local fields, where
        // macAddress is used for matching.
        super.setDevice(deviceName, deviceMac);
        Logger.e(tag, "deviceName   " + deviceName);
        Logger.e(tag, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        // Read by the search callback to pick the device to connect to.
        macAddress = deviceMac;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void stopScanBluetooth() {
        // Only logs; the search ends from startScan's timer or when a matching device is found.
        Logger.e(tag, "stopScanBluetooth 1 ");
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
        // This and the other read, write and notify overrides only store the callback; the byte
        // arrays passed to the write methods are not sent anywhere.
        this.dataCallback = dataCallback;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {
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
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
        this.dataCallback = dataCallback;

    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public String parse(int type, String hex) {
        // Returns null for any input; data from this device reaches DataCallback through the sync
        // chain instead.
        return null;
    }


    @Override
    @TargetApi(18)
    public void scanBluetooth(ScanCallback2 callback, long delayTime) {
        // Plain scan: clearing isConnecting makes found devices only collected, the previous
        // results are emptied, and the new ones go to callback after delayTime milliseconds.
        isConnecting = false;
        scanCallback = callback;

        scanResults.clear();

        startScan(delayTime);

    }


}
