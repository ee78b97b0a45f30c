/*
 * Drives an ECG recorder through an external manager singleton instead of the base class's GATT
 * calls, and reports one finished recording as JSON. connectDevice resets the session and connects
 * by MAC, the manager's connection callback reports to the ConnectCallback and stamps beginTime,
 * and update calls feed samples and heart rates into this object as a watcher. Samples are
 * buffered on the UI thread in batches of 300 and drawn onto an ECGMainView in 99-sample segments
 * until time segments are shown. The device is then disconnected, and the view is saved as an
 * image and sent to the DataCallback with user data and the average rate. The state field, read by
 * update and its UI runnables, gates this flow.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;
import cn.jalvovio.core.lib.bluetooth.utils.BitmapUtil;
import cn.jalvovio.core.lib.bluetooth.view.ECGMainView;

import com.cynenix.micms.entity.DeviceResponse;
import com.cynenix.micms.connection.BleEcgManager;
import com.cynenix.micms.api.EcgCallback;
import com.cynenix.micms.api.EcgWatcher;
import com.cynenix.mirhythm.algthm.ArrhythmiaResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RhythmDevice extends BaseBluetoothDevice implements EcgWatcher {
    private final String TAG = RhythmDevice.class.getSimpleName();
    private String deviceName = "Rhythm";
    private String deviceMac16 = "";
    private int state=0;//默认未停止 (0 = collecting, 1 = stopped, 2 = reporting)
    private int avgHeartRate =0;
    private long heartRateSum =0;
    private int heartRateCount =0;
    private long beginTime =0;
    private long endTime =0;
    private BleEcgManager connectionManager;
    /**
     * rawData holds samples waiting to be cut into segments, and tempData collects single samples
     * until a batch of 300 is moved over.
     */
    private volatile List<Float> rawData;
    private volatile List<Float> tempData;
    private ECGMainView ecgView;
    private DataCallback dataCallback;
    private ConnectCallback connectListener;
    private Activity activity;
    private Context context7;
    private boolean isConnect =false;
    /**
     * Counts the segments drawn in the current session; connectDevice resets it and
     * processSegments stops once it reaches time.
     */
    private int i=0;

    public RhythmDevice(Context context) {
        this(context, null);
    }

    public RhythmDevice(Context context, DeviceConfig deviceConfig) {
        super(context, deviceConfig);
        context7 = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac16);
        // The manager is set up here with the given context and set up again with an Activity and
        // SurfaceView in initRuikangDevice, and both calls register this object as watcher.
        initConnection(context);
        rawData = new ArrayList<>();
        tempData= new ArrayList<>();
        ecgView = new ECGMainView(context);
    }

    private void initConnection(Context context) {
        connectionManager = (BleEcgManager) BleEcgManager.getInstance();
        connectionManager.init(context, connectCallback).addWatcher(this);
    }

    /**
     * Overriding the setters keeps the local copies in step with the base class, because
     * connectDevice connects using deviceMac16.
     */
    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName =deviceName;
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        deviceMac16 =deviceMac;
    }

    @Override
    public void initRuikangDevice(Activity activity, View view1){
        Logger.i(TAG,"activity====="+activity);
        Logger.i(TAG,"view1====="+view1);
        // Nothing is set up again unless both an Activity and a view are given, and the view must
        // be a SurfaceView or the cast throws ClassCastException.
        if(view1 != null&& activity!=null) {
            connectionManager.init(activity, connectCallback)
                    .addWatcher(this).setSurfaceView((SurfaceView) view1);
        }
    }

    @Override
    public void connectDevice(ConnectCallback connectListener,ScanCallback2 scanCallback ,Activity activity1,View view1) {
        Logger.i(TAG,"connectDevice====="+deviceMac16);
        this.connectListener = connectListener;
        activity =activity1;
        // All per-session counters and the sample queue are reset before connecting, and the chart
        // view is replaced so a new recording starts blank. activity is set only here and update
        // posts to it, so this method must run before samples arrive.
        state =0;
        i =0;
        avgHeartRate =0;
        heartRateSum =0;
        heartRateCount =0;
        rawData.clear();
        ecgView.removeAllViews();
        ecgView = new ECGMainView(context7);
        connectionManager.connect(deviceMac16);
        isConnect = true;
    }

    /**
     * Connection replies arrive as JSON text parsed into DeviceResponse, and only a code of 0 with
     * isConnected true counts as success.
     */
    EcgCallback connectCallback = new EcgCallback() {

        @Override
        public void connectResult(String str) {
            Logger.i(TAG, "str=====" + str);
            DeviceResponse response = com.alibaba.fastjson.JSON.parseObject(str, DeviceResponse.class);
            if (response.getCode() == 0) {
                Logger.i(TAG, "getSuccessResult===" + response.getSuccessResult());
                boolean isConnected = response.getSuccessResult().isConnected();
                if(isConnected) {
                    connectListener.onConnectSuccess(null,BluetoothProfile.STATE_CONNECTED);
                    connectListener.onServicesDiscovered(null, 3);
                    // beginTime is taken when the link comes up, and endTime is derived from it
                    // later, so the reported span starts at connection rather than at the first
                    // sample.
                    beginTime = System.currentTimeMillis();
                }else{
                    connectListener.onConnectFailure(null);
                }
            } else {
                Logger.i(TAG, "getSuccessResult===" + response.getSuccessResult());
                connectListener.onConnectFailure(null);
            }
        }

        @Override
        public void diagnoseResult(ArrhythmiaResult arrhythmiaResult) {
            Logger.i(TAG, "" + (int) arrhythmiaResult.geteArrhymiaCode());
        }

        @Override
        public void recordTime(long recordTime) {
            Logger.i(TAG, "time====" + recordTime);
        }
    };

    @Override
    public void closeBluetoothGatt() {
        // processSegments clears isConnect after its own disconnect at the end of a recording, so
        // a finished recording is not disconnected again. Exceptions from the manager are printed
        // and swallowed.
        if(connectionManager != null&&isConnect) {
            try {
                connectionManager.disConnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void update(short i, short i1, boolean b, int i2) {
        Logger.i(TAG,"update===i=="+i+"  i1=="+i1+"  b=="+b+"  i2=="+i2+" isStop=="+state);
        // A zero rate is skipped. The average is the mean of the nonzero readings of this session.
        if(i2 !=0){
            heartRateSum += i2;
            heartRateCount++;
            // Integer division truncates: readings 70, 0 and 71 give a sum of 141 over 2 readings
            // and an average of 70.
            avgHeartRate = (int) (heartRateSum / heartRateCount);
        }
        // Buffer changes happen on the UI thread, so they run one at a time together with
        // processSegments and the chart view. Samples that arrive once state is no longer 0 are
        // dropped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(state ==0) {
                    Logger.e(TAG, "lastListTemp===i==" + tempData.size());
                    float tt = Float.parseFloat("" + i);
                    tempData.add(tt);
                    // A batch of 300 gives three 99-sample segments (300, then 201, 102 and 3
                    // left), and those 3 samples carry over to the next batch.
                    if(tempData.size()>=300){
                        Logger.e(TAG, "addAll===i==" + tempData.size());
                        rawData.addAll(tempData);
                        tempData.clear();
                        processSegments();
                    }
                }
            }
        });
    }

    private void processSegments() {
        // Each pass removes 99 samples while at least 100 remain.
        while (rawData.size() >= 100) {
            Logger.e(TAG, "dataCount===i==" + i);
            if (i < time) {
                i++;
                ecgView.setData(rawData.subList(0, 99), 2048, 100f);
                // The tail is copied into a new list rather than kept as a subList view, so
                // rawData never stays a view of the previous list.
                rawData = new ArrayList(rawData.subList(99, rawData.size()));
            }else {
                state =1;
                if(connectionManager !=null) {
                    connectionManager.disConnect();
                    isConnect =false;
                }
                saveAndReport();
                break;
            }
        }
    }

    private void saveAndReport(){
        state =2;
        // endTime treats time as seconds: with time 30, endTime is beginTime plus 30000 ms,
        // whatever the real arrival times.
        endTime = beginTime+ time *1000;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The two-second wait runs on a background thread so the UI thread is not
                    // blocked, and the capture is then posted back to the UI thread because it
                    // reads the view.
                    Thread.sleep(2000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                Logger.e(TAG, "viewSaveToImage===i==" + state);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       String filePath= BitmapUtil.viewSaveToImage(context7,ecgView);
                        Log.i(TAG,"filePath====="+filePath);
                        // Nothing is reported if the image could not be saved, and nothing if no
                        // DataCallback has been set.
                        if(!TextUtils.isEmpty(filePath)) {
                            JSONObject parentObj = new JSONObject();
                            try {
                                parentObj.put("deviceType", 13);
                                parentObj.put("age", calculateAge(userData.getBirthday()));
                                // A sex value of 1 maps to gender 0, and every other value maps to
                                // 1.
                                parentObj.put("gender", userData.getSex()==1?0:1);
                                parentObj.put("height", userData.getHeight());
                                parentObj.put("weight", userData.getWeight());

                                parentObj.put("begin_time", beginTime);
                                parentObj.put("end_time", endTime);
                                parentObj.put("avg_hr", avgHeartRate);
                                parentObj.put("ecg_img", filePath);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                            if (dataCallback != null) {
                                dataCallback.onParseCallback(0, parentObj.toString(), true);
                            }
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * This override and the next two only store the callback that saveAndReport uses; no GATT
     * traffic takes place because the manager owns the connection.
     */
    @Override
    public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
        this.dataCallback =dataCallback;
    }

    @Override
    public void readDataFromCharacteristic(DataCallback dataCallback) {
        this.dataCallback =dataCallback;
    }

    @Override
    public void writeDataToCharacteristic(DataCallback dataCallback,byte[] bytes) {
        this.dataCallback =dataCallback;
    }

    @Override
    public void onServicesDiscovered(DataCallback dataCallback) {
        this.dataCallback =dataCallback;
        Logger.i(TAG,"onServicesDiscovered===="+dataCallback);
    }

    /**
     * Descriptor operations do nothing for this device.
     */
    @Override
    public void enableNotificationOfDescriptor(DataCallback dataCallback) {
    }

    @Override
    public void readDataFromDescriptor(DataCallback dataCallback) {
    }

    @Override
    public void writeDataToDescriptor(DataCallback dataCallback,byte[] bytes) {
    }

    /**
     * Results are delivered by saveAndReport instead, and parse always returns an empty string.
     */
    @Override
    public String parse(int uuidType, String dataStr) {
        return "";
    }

    /**
     * If the birthday cannot be parsed, the calendar keeps the current time and the age comes out
     * as 0.
     */
    private int calculateAge(String birthDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date birthDateDate = null;
        try {
            birthDateDate = simpleDateFormat.parse(birthDate);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);
        Calendar birthDateCalendar = Calendar.getInstance();
        if (birthDateDate != null) {
            birthDateCalendar.setTime(birthDateDate);
        }
        int birthYear = birthDateCalendar.get(Calendar.YEAR);
        int birthMonth = birthDateCalendar.get(Calendar.MONTH);
        int birthDay = birthDateCalendar.get(Calendar.DAY_OF_MONTH);
        int age = currentYear - birthYear;
        // One year is taken off while this year's birthday is still ahead: with years 24 apart,
        // same month and the birth day later than today, the result is 23. Both months are
        // zero-based, so the offset cancels out.
        if (currentMonth < birthMonth || (currentMonth == birthMonth && currentDay < birthDay)) {
            age--;
        }
        return age;
    }
}
