/*
 * Implements the MiaoHealth API as one shared object that sits in front of the device, network and
 * step-counting helpers. Each call either hands off to BleManager, DeviceNoScanner, SleepMonitor
 * or the bound step service, or builds request parameters and sends them through ApiClient with
 * this object as the ResponseListener. Replies come back through onHttpResponseSuccess and
 * onHttpResponseFail. Those dispatch on the request number to a listener kept in a field by the
 * calling method, or to one carried along as the request's parameter object. Readings from a
 * connected device pass through the wrapper built in fetchBLEConnect, which forwards each one to
 * the caller and then uploads it, with temperature rate-limited and heart readings batched in
 * heartData for HeartUploadTask. Most methods read context and the MIAO_HEAL_SP preferences, so
 * getInstance or init must have supplied a non-null context first.
 */
package cn.jalvovio.core.lib;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.jalvovio.core.lib.config.AccountConfig;
import cn.jalvovio.core.lib.net.ApiClient;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.core.lib.net.request.ResponseListener;
import cn.jalvovio.core.lib.bluetooth.log.Logger;
import cn.jalvovio.core.lib.util.DeviceNoScanner;
import cn.jalvovio.core.lib.util.DeviceTypeUtil;
import cn.jalvovio.core.lib.util.Log2;
import cn.jalvovio.core.lib.util.SleepMonitor;
import cn.jalvovio.core.lib.model.AllDeviceDataBeanImpl;
import cn.jalvovio.core.lib.model.BindDeviceListBeanImpl;
import cn.jalvovio.core.lib.model.BloodGlucoseBeanImpl;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;
import cn.jalvovio.core.lib.model.DeviceDetailBeanImpl;
import cn.jalvovio.core.lib.model.DeviceListBeanImpl;
import cn.jalvovio.core.lib.model.DeviceTypeBeanImpl;
import cn.jalvovio.core.lib.model.ECGBeanImpl;
import cn.jalvovio.core.lib.model.FetalBeanImpl;
import cn.jalvovio.core.lib.model.HeartBeanImpl;
import cn.jalvovio.core.lib.model.NetParameter;
import cn.jalvovio.core.lib.model.NetPostParameter;
import cn.jalvovio.core.lib.model.SPO2BeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.core.lib.model.SlimmingBeanImpl;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.core.lib.model.TemperatureBeanImpl;
import cn.jalvovio.core.lib.model.UrinalysisBeanImpl;
import cn.jalvovio.core.lib.model.UserTokenBeanImpl;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoConnectPortListener;
import cn.jalvovio.lib.listeners.MiaoDeviceDetailListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.listeners.MiaoDeviceTypeListener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoLocalDataListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.listeners.MiaoSetDataSourceListener;
import cn.jalvovio.lib.listeners.MiaoUnBindAllListener;
import cn.jalvovio.lib.listeners.MiaoUnBindListener;
import cn.jalvovio.lib.listeners.MiaoUserDeviceListListener;
import cn.jalvovio.lib.listeners.ScanDeviceNoListener;
import cn.jalvovio.lib.model.BindDeviceListBean;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.DeviceListBean;
import cn.jalvovio.lib.model.ECGBean;
import cn.jalvovio.lib.model.FetalHeartBean;
import cn.jalvovio.lib.model.HeartBean;
import cn.jalvovio.lib.model.SleepBean;
import cn.jalvovio.lib.model.SleepProBean;
import cn.jalvovio.lib.model.SlimmingBean;
import cn.jalvovio.lib.model.Spo2Bean;
import cn.jalvovio.lib.model.SportBean;
import cn.jalvovio.lib.model.TemperatureBean;
import cn.jalvovio.lib.model.UrinalysisBean;
import cn.jalvovio.lib.model.UserTokenBean;
import cn.miaoplus.stepcounter.lib.DateUtils;
import cn.miaoplus.stepcounter.lib.ISportStepInterface;
import cn.miaoplus.stepcounter.lib.StepCounterManager;
import cn.miaoplus.stepcounter.lib.TodayStepService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays two roles: the public MiaoHealth entry point and the ResponseListener for nearly every
 * ApiClient request made here. A single success handler and a single failure handler therefore
 * serve all request kinds. Adding a new request means adding a matching case in both
 * onHttpResponseSuccess and onHttpResponseFail.
 */
public class MiaoHealthImpl implements ResponseListener, MiaoHealth {
    /**
     * Log tag equal to the simple class name. HeartUploadTask and StepSyncTask use it too, because
     * an inner class's plain reference to tag reaches this outer field.
     */
    public final String tag = getClass().getSimpleName();
    public List<MiaoQueryApiDataListener> queryApiListeners = new ArrayList<>();
    /**
     * Cached reference to the holder's instance. It is filled on the first getInstance call, and
     * that first call also decides which context and preferences are kept.
     */
    private static MiaoHealthImpl instance;
    /**
     * Listeners kept in fields get the reply for the latest call of their kind. If a second call
     * of the same kind starts before the first reply arrives, the field is overwritten, and both
     * replies go to the newer listener.
     */
    private MiaoInitListener initListener;
    /**
     * Handle to the MIAO_HEAL_SP preferences file. It stays null until a non-null context has been
     * passed to getInstance, init or registerUserIdentity. The 10001 success branch has its own
     * fallback for the null case.
     */
    private SharedPreferences sharedPreferences;
    private MiaoRegisterListener registerListener;
    private MiaoUserDeviceListListener userDeviceListListener;
    private MiaoBindListener bindListener;
    private MiaoSetDataSourceListener dataSourceListener;
    private MiaoUnBindListener unBindListener;
    /**
     * Context used for preferences, BleManager, WifiManager and toasts. It is replaced by every
     * init call but set only once by getInstance.
     */
    private Context context;

    /**
     * 各数据类型上次上传时间
     */
    private Map<DataTypeEnum, Long> lastRequestTimes = new HashMap<>();

    /**
     * 配置项，体温上传时间间隔
     */
    private int temperatureInterval = 10 * 1000;

    /**
     * 配置项，心跳上传时间间隔
     */
    private int heartInterval = 60 * 1000;


    /**
     * Holder idiom: the JVM creates INSTANCE when this nested class is first loaded, which happens
     * the first time getInstance reads it.
     */
    private static class SingletonHolder {
        private static MiaoHealthImpl INSTANCE = new MiaoHealthImpl();
    }

    /**
     * Protected so callers obtain the object through getInstance rather than building extra copies
     * that would each carry their own listener fields.
     */
    protected MiaoHealthImpl() {
    }

    /**
     * Only the first call stores its context and opens preferences. Later calls return the same
     * object and ignore their context argument. If that first context is null, sharedPreferences
     * stays null until init or registerUserIdentity sets it.
     */
    protected static MiaoHealthImpl getInstance(Context context) {
        if (instance == null) {
            instance = MiaoHealthImpl.SingletonHolder.INSTANCE;
            instance.context = context;
            if (context != null) {
                // Activity.MODE_PRIVATE is the Context.MODE_PRIVATE constant, so the file is
                // readable only by this app's user id.
                instance.sharedPreferences = context.getSharedPreferences("MIAO_HEAL_SP", Activity.MODE_PRIVATE);
            }
        }
        return instance;
    }

    /**
     * 初始化，OPEN_API_ID,OPEN_API_SECRET
     */
    protected void init(Context context, String appid, String secret, MiaoInitListener initListener) {
        // Overwrites the context and listener from any earlier call. The listener is invoked
        // without a null check when the 10001 reply arrives, so a non-null listener must be passed
        // here.
        this.context = context;
        this.initListener = initListener;
        sharedPreferences = context.getSharedPreferences("MIAO_HEAL_SP", Activity.MODE_PRIVATE);
        // The app id and secret are written to preferences before the config request is sent,
        // because later requests and the key logging read them back from that file.
        AccountConfig.saveOpenAppID(sharedPreferences, appid, secret);
        /**
         * 请求配置，获取 open_key
         */
        ApiClient.getInstance().requestConfig(this);
    }

    /**
     * 注册用户
     */
    @Override
    public void registerUserIdentity(String userID, MiaoRegisterListener registerListener) {
        // Kept in a field: the 10002 reply branches read registerListener rather than getting it
        // through the request parameter.
        this.registerListener = registerListener;

        // Only logs whether an open key is stored; the secret values are read but not printed.
        logOpenKey(userID);
        // Sends the create-user request. The reply arrives later under request number 10002, where
        // the returned open id and access token are saved.
        ApiClient.getInstance().requestCreateUser(userID, this);
        // Reloads the preferences from the current context, so context must be non-null here. It
        // also repairs a null sharedPreferences left by a getInstance call made with a null
        // context.
        sharedPreferences = context.getSharedPreferences("MIAO_HEAL_SP", Activity.MODE_PRIVATE);

        if (sharedPreferences != null) {
            // The user id is committed synchronously right after the request is sent, without
            // waiting for the reply. It is therefore stored even if registration later fails.
            sharedPreferences.edit().putString("miao_plus_user_id", userID).commit();
        }
    }

    /**
     * Writes six asterisks when an open_key is stored and an empty string when it is not, so the
     * log shows presence without exposing the key.
     */
    private void logOpenKey(String userID) {
        String miao_open_app_id = context.getSharedPreferences("MIAO_HEAL_SP", Activity.MODE_PRIVATE).getString("miao_open_app_id", "");
        String miao_open_secret = context.getSharedPreferences("MIAO_HEAL_SP", Activity.MODE_PRIVATE).getString("miao_open_secret", "");
        String open_key = context.getSharedPreferences("MIAO_HEAL_SP", Activity.MODE_PRIVATE).getString("open_key", "");

        // 不输出密钥本身，只输出是否已保存
        Logger.i(tag, "open_key===========" + (TextUtils.isEmpty(open_key) ? "" : "******"));
    }

    /**
     * 1. 绑定设备
     */
    @Override
    public void bindDevice(String deviceno, String custom_id, MiaoBindListener listener) {
        // Field-held listener: the 10007 reply calls bindListener, reporting either the returned
        // device_no or error 40120 when the reply has no device_no.
        this.bindListener = listener;
        ApiClient.getInstance().requestBindDevice(deviceno, custom_id, this);
    }

    /**
     * 2. 设备是否绑定
     */
    @Override
    public void checkDevice(String deviceno, String custom_id, MiaoCheckBindListener listener) {
        // The listener travels with the request and comes back as the parameter argument of the
        // 10005 handlers, so overlapping checks each reach their own listener.
        ApiClient.getInstance().requestCheckDeviceBind(deviceno, custom_id, this, listener);
    }

    /**
     * 检查设备连接状态
     */
    @Override
    public int checkDeviceConnect(String devicetype) {
        // The device type string is first mapped to a numeric connect type by DeviceTypeUtil, the
        // same mapping the scan and connect calls use, so all three address the same kind of
        // device.
        return BleManager.getInstance(context).checkDeviceConnect(DeviceTypeUtil.getDeviceConnectType(devicetype));
    }

    /**
     * 断开所有连接
     */
    @Override
    public void disConnectAll() {
        // Delegates to BleManager.disConnected. The heart batch and the temperature throttle times
        // kept in this object are not cleared.
        BleManager.getInstance(context).disConnected();
    }

    /**
     * 3. 蓝牙扫描设备
     */
    @Override
    public void scanBLEDevice(String devicetype, String custom_id, long timeout, MiaoScanBleListener scanListener) {
        // custom_id is accepted but not passed on; only the connect type, timeout and listener
        // reach BleManager.
        BleManager.getInstance(context).scanBluetooth(DeviceTypeUtil.getDeviceConnectType(devicetype), timeout, scanListener);
    }

    /**
     * 扫描设备编号
     */
    @Override
    public void scanDevice_no(String devicetype, String devicename, String custom_id, ScanDeviceNoListener listener) {
        // All four arguments plus the stored context are handed to DeviceNoScanner, which reports
        // through the given listener.
        DeviceNoScanner.getInstance().scanDevice(context, devicetype, devicename, custom_id, listener);
    }

    /**
     * 4. 蓝牙连接设备
     */
    @Override
    public void fetchBLEConnect(String devicetype, String devicename, String custom_id, HashMap args, int dataInterval, final Activity activity, View view, final MiaoConnectBleListener connectBleListener) {
        // A missing device name or custom id ends the call here. The caller gets onBleDataErr and
        // no connection attempt is made.
        if (TextUtils.isEmpty(devicename) || TextUtils.isEmpty(custom_id)) {
            // This line dereferences connectBleListener, so a null listener fails here rather than
            // being reported.
            connectBleListener.onBleDataErr();
            Log.e("error", "获取蓝牙数据失败，参数不能为空");
            return;
        }
        // Reset before each connection. The general upload path passes this value to
        // requestUploadData, while the temperature path passes null instead.
        uploadDeviceNo = "";
        // The anonymous listener wraps the caller's. Every event is forwarded first, and data
        // events are then turned into an upload, so the caller still sees readings that are
        // filtered out below.
        BleManager.getInstance(context).connectDevice(DeviceTypeUtil.getDeviceConnectType(devicetype), custom_id, args, dataInterval, activity, view, new MiaoConnectBleListener() {

            @Override
            public void onBleDataErr() {
                connectBleListener.onBleDataErr();
            }

            @Override
            public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataType, T data) {

                // Logs the full reading through toString, so a null data object fails here, before
                // the caller is notified.
                Log.e("dev_tester", "dataOk:"+data.toString());
                // The caller is notified before any upload is built. A reading that is later
                // skipped, such as zero-duration sleep, has still been delivered.
                connectBleListener.onBleDataResponse(dataType, data);

                // A fresh parameter and map are built per reading. For heart data the same objects
                // are captured by HeartUploadTask, which fills them in later.
                NetPostParameter parameter = new NetPostParameter();
                HashMap<String, Object> params = new HashMap<>();
                parameter.setOnHttpResponseListener(MiaoHealthImpl.this);
                params.put("device_sn", devicename);
                try {
                    // device_no is sent URL-encoded in UTF-8; device_sn is sent raw. The catch
                    // falls back to the single-argument encode, which uses the platform default
                    // charset.
                    params.put("device_no", URLEncoder.encode(custom_id, "UTF-8"));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    params.put("device_no", URLEncoder.encode(custom_id));
                }

                // Each branch casts data to the concrete type for its DataTypeEnum value. A
                // mismatched bean class throws ClassCastException inside the listener callback.
                if (dataType == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
                    BloodGlucoseBean bloodGlucoseBean = (BloodGlucoseBean) data;
                    params.put("glucose_value", bloodGlucoseBean.getGlucose_value());
                    long measure_time = bloodGlucoseBean.getMeasure_time();
                    // A measure_time of 0 is left out of the request instead of being sent as
                    // zero.
                    if (measure_time != 0) {
                        params.put("measure_time", measure_time);
                    }
                    parameter.setParams(params);
                    parameter.setTag(10009);
                    parameter.setUrl(ApiUrls.UPLOAD_BLOOD_GLUCOSE_URL);
                } else if (dataType == DataTypeEnum.DATA_BLOOD_PRESSURE) {
                    // Casts to the Impl class rather than the interface, so only
                    // BloodPressureBeanImpl instances are accepted for this type.
                    BloodPressureBeanImpl bloodPressureBean = (BloodPressureBeanImpl) data;
                    params.put("heart_rate", bloodPressureBean.getHeart_rate());
                    params.put("high_press", bloodPressureBean.getHigh_press());
                    params.put("low_press", bloodPressureBean.getLow_press());
                    params.put("measure_time", bloodPressureBean.getMeasure_time());
                    parameter.setParams(params);
                    parameter.setTag(10012);
                    parameter.setUrl(ApiUrls.UPLOAD_BLOOD_PRESSURE_URL);
                } else if (dataType == DataTypeEnum.DATA_TEMPERATURE) {
                    TemperatureBeanImpl temperatureBean = (TemperatureBeanImpl) data;
                    params.put("temperature", temperatureBean.getTemperature());
                    params.put("measure_time", temperatureBean.getMeasure_time());
                    parameter.setParams(params);
                    parameter.setTag(10016);
                    parameter.setUrl(ApiUrls.UPLOAD_TEMPERATURE_URL);
                } else if (dataType == DataTypeEnum.DATA_SLIMMING) {
                    // Nine body-composition fields are sent. measure_time here comes from the
                    // bean, unlike the oxygen and urinalysis branches, which stamp the current
                    // time.
                    SlimmingBeanImpl slimmingBean = (SlimmingBeanImpl) data;
                    params.put("weight", slimmingBean.getWeight());
                    params.put("fat_ratio", slimmingBean.getFat_ratio());
                    params.put("muscle", slimmingBean.getMuscle());
                    params.put("bone_mass", slimmingBean.getBone_mass());
                    params.put("metabolism", slimmingBean.getMetabolism());
                    params.put("moisture", slimmingBean.getMoisture());
                    params.put("fat_scale", slimmingBean.getFat_scale());
                    params.put("measure_time", slimmingBean.getMeasure_time());
                    params.put("bmi", slimmingBean.getBmi());

                    parameter.setParams(params);
                    parameter.setTag(10014);

                    // The upload URL is set only when getOperationType() is non-zero. The tag and
                    // params are set either way and the request still goes through the final else
                    // branch below.
                    if (slimmingBean.getOperationType() != 0) {
                        parameter.setUrl(ApiUrls.UPLOAD_WEIGHT_URL);
                    }
                } else if (dataType == DataTypeEnum.DATA_SPORT) {
                    // Sport readings go out unthrottled, one request per reading, with date_time
                    // taken from the bean.
                    SportBeanImpl sportBeanImpl = (SportBeanImpl) data;
                    params.put("steps", sportBeanImpl.getSteps());
                    params.put("distance", sportBeanImpl.getDistance());
                    params.put("calories", sportBeanImpl.getCalories());
                    params.put("date_time", sportBeanImpl.getDate_time());
                    parameter.setParams(params);
                    parameter.setTag(10018);
                    parameter.setUrl(ApiUrls.UPLOAD_SPORT_URL);
                } else if (dataType == DataTypeEnum.DATA_SLEEP) {
                    SleepBeanImpl sleepBean = (SleepBeanImpl) data;

                    // A sleep record with zero duration returns from the callback before any
                    // upload. The caller has already received it above.
                    if (sleepBean.getDuration() == 0) {
                        return;
                    }
                    // Besides the basic duration fields, the deep and light times and the start
                    // and end marks are also sent.
                    params.put("duration", sleepBean.getDuration());

                    params.put("effect_duration", sleepBean.getEffect_duration());

                    params.put("date_time", sleepBean.getDate_time());
                    //睡眠新增字段
                    params.put("deep_time", sleepBean.getDeep_time());
                    params.put("start_at", sleepBean.getStart_at());
                    params.put("end_at", sleepBean.getEnd_at());
                    params.put("light_time", sleepBean.getLight_time());

                    parameter.setParams(params);
                    parameter.setTag(10020);
                    parameter.setUrl(ApiUrls.UPLOAD_SLEEP_URL);
                } else if (dataType == DataTypeEnum.DATA_HEART) {
                    // Heart readings are not uploaded one by one. A batch task is queued at most
                    // once per heartInterval, and every reading is appended to heartData whether
                    // or not a task was queued.
                    Long lastRequestTime = lastRequestTimes.get(dataType);
                    if (lastRequestTime == null ||
                            (System.currentTimeMillis() - lastRequestTimes.get(dataType)) > (heartInterval)) {
                        lastRequestTimes.put(dataType, System.currentTimeMillis());
                        // Queued on the main-looper handler with a 1 ms delay. The task reads
                        // heartData when it runs, not when it is queued, so the batch holds
                        // whatever was appended by then.
                        handler.postDelayed(new MiaoHealthImpl.HeartUploadTask(parameter, params), 1l);
                    }
                    // Each heart reading becomes a JSON object with value, breath_times and time.
                    // The JSONException catch only logs, so a partly built object may still be
                    // appended.
                    HeartBeanImpl heartBeanImpl = (HeartBeanImpl) data;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("value", heartBeanImpl.getHeart_rate());
                        jsonObject.put("breath_times", heartBeanImpl.getBreath_times());
                        jsonObject.put("time", heartBeanImpl.getMeasure_time());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // heartData is shared with HeartUploadTask, which replaces it with an empty
                    // array after each upload.
                    heartData.put(jsonObject);
                } else if (dataType == DataTypeEnum.DATA_SPO2) {
                    // 血氧数据在此不上传
                } else if (dataType == DataTypeEnum.SEND_DATA_SPO2) {
                    // SEND_DATA_SPO2 is the uploaded oxygen type. DATA_SPO2 above falls through to
                    // the no-upload branch at the end.
                    SPO2BeanImpl spo2Bean = (SPO2BeanImpl) data;
                    params.put("blood_oxygen", spo2Bean.getBlood_oxygen());
                    params.put("heart_rate", spo2Bean.getHeart_rate());
                    // measure_time is the phone's clock at upload, not a value read from the bean.
                    params.put("measure_time", System.currentTimeMillis());
                    parameter.setParams(params);
                    parameter.setTag(10023);
                    parameter.setUrl(ApiUrls.UPLOAD_BLOOD_OXYGEN_URL);
                } else if (dataType == DataTypeEnum.DATA_SLEEP_PRO) {
                    SleepBeanProImpl sleepBeanPro = (SleepBeanProImpl) data;
                    // Same zero-duration guard as plain sleep: no upload, but the caller has
                    // already been notified.
                    if (sleepBeanPro.getDuration() == 0) {
                        return;
                    }
                    // Sixteen sleep-stage, heart, breath, apnea and movement fields are copied one
                    // to one from the bean.
                    params.put("deep_duration", sleepBeanPro.getDeep_duration());
                    params.put("deep_percent", sleepBeanPro.getDeep_percent());
                    params.put("light_duration", sleepBeanPro.getLight_duration());
                    params.put("light_percent", sleepBeanPro.getLight_percent());
                    params.put("effect_duration", sleepBeanPro.getEffect_duration());

                    params.put("duration", sleepBeanPro.getDuration());
                    params.put("start_at", sleepBeanPro.getStart_at());
                    params.put("end_at", sleepBeanPro.getEnd_at());
                    params.put("awake_percent", sleepBeanPro.getAwake_percent());
                    params.put("awake_duration", sleepBeanPro.getAwake_duration());
                    params.put("moderate_duration", sleepBeanPro.getModerate_duration());
                    params.put("moderate_percent", sleepBeanPro.getModerate_percent());
                    params.put("avg_heart_rate", sleepBeanPro.getAvg_heart_rate());
                    params.put("avg_breath", sleepBeanPro.getAvg_breath());
                    params.put("apnea_times", sleepBeanPro.getApnea_times());
                    params.put("apnea_duration", sleepBeanPro.getApnea_duration());
                    params.put("movement_times", sleepBeanPro.getMovement_times());
                    params.put("date_time", sleepBeanPro.getDate_time());
                    parameter.setParams(params);
                    parameter.setTag(10041);
                    parameter.setUrl(ApiUrls.UPLOAD_SLEEP_PRO_URL);
                } else if (dataType == DataTypeEnum.DATA_FETAL_HR) {
                    FetalBeanImpl fetalBeanImpl = (FetalBeanImpl) data;
                    // A fetal heart rate of 0 is treated as no reading and is not uploaded.
                    if (fetalBeanImpl.getHeart_rate() == 0) {
                        return;
                    }
                    params.put("heart_rate", fetalBeanImpl.getHeart_rate());
                    params.put("measure_time", fetalBeanImpl.getMeasure_time());
                    parameter.setParams(params);
                    parameter.setTag(10045);
                    parameter.setUrl(ApiUrls.UPLOAD_FETAL_HEART_RATE_URL);
                } else if (dataType == DataTypeEnum.DATA_URINALYSIS) {
                    // Only the device ids and the current time are sent for urinalysis; no field
                    // of the bean is read.
                    UrinalysisBeanImpl urinalysisBean = (UrinalysisBeanImpl) data;

                    params.put("measure_time", System.currentTimeMillis());
                    parameter.setParams(params);
                    parameter.setTag(10043);
                    parameter.setUrl(ApiUrls.UPLOAD_URINALYSIS_URL);
                } else if (dataType == DataTypeEnum.DATA_ECG_DATA) {
                    // Anthropometric fields and the session's begin and end times and average rate
                    // are copied, and then the ECG image is attached.
                    ECGBeanImpl ecgBeanImpl = (ECGBeanImpl) data;
                    params.put("age", ecgBeanImpl.getAge());
                    params.put("gender", ecgBeanImpl.getGender());
                    params.put("height", ecgBeanImpl.getHeight());
                    params.put("weight", ecgBeanImpl.getWeight());
                    params.put("begin_time", ecgBeanImpl.getBegin_time());
                    params.put("end_time", ecgBeanImpl.getEnd_time());
                    params.put("avg_hr", ecgBeanImpl.getAvg_hr());

                    String ecgImgUrl = ecgBeanImpl.getEcg_img_url();
                    String imageStr = "";

                    // getEcg_img_url() is used as a local file path. A null or empty value, or a
                    // path with no file, leaves imageStr empty.
                    if (!TextUtils.isEmpty(ecgImgUrl)) {
                        File file = new File(ecgImgUrl);

                        StringBuffer directory = new StringBuffer();

                        if (file.exists()) {
                            // 读取心电图片并转为 Base64
                            try {
                                FileInputStream in = new FileInputStream(file);
                                // The buffer is sized from file.length() cast to int and filled
                                // with one read call. An IOException is only printed, leaving
                                // imageStr empty.
                                byte[] buffer = new byte[(int) file.length()];
                                in.read(buffer);
                                in.close();
                                // URL_SAFE swaps '+' and '/' for '-' and '_'. Without NO_WRAP,
                                // Android's encoder still inserts line breaks and padding.
                                imageStr = Base64.encodeToString(buffer, Base64.URL_SAFE);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        Logger.i("test", "boundary===" + imageStr);
                    }

                    // ecg_img is always present in the request: the encoded image, or an empty
                    // string when there was no readable file.
                    params.put("ecg_img", imageStr);

                    parameter.setParams(params);
                    parameter.setTag(10048);
                    parameter.setUrl(ApiUrls.UPLOAD_ECG_URL);
                }

                //特殊处理，体温测量时间间隔10秒上传一次
                if (DataTypeEnum.DATA_TEMPERATURE == dataType) {
                    // Example: readings at 0 s, 5 s and 12 s. The first has no entry, so it is
                    // sent and 0 is stored; 5 s is under 10000 ms and dropped; 12 s exceeds it and
                    // is sent.
                    Long lastRequestTime = lastRequestTimes.get(dataType);
                    if (lastRequestTime == null ||
                            (System.currentTimeMillis() - lastRequestTimes.get(dataType)) > (temperatureInterval)) {
                        lastRequestTimes.put(dataType, System.currentTimeMillis());
                        // Throttled temperature uploads pass null as the device number argument
                        // instead of uploadDeviceNo.
                        ApiClient.getInstance().requestUploadData(parameter, null);
                    }
                } else if (dataType == DataTypeEnum.DATA_HEART || dataType == DataTypeEnum.DATA_SPO2) {
                    // 心跳数据由定时任务批量上传，血氧数据不上传
                } else {
                    // Every other type, including those that returned early above for zero values,
                    // reaches here only if it did not return. It is sent immediately with
                    // uploadDeviceNo.
                    ApiClient.getInstance().requestUploadData(parameter, uploadDeviceNo);
                }
            }

            @Override
            public void onBleStatusChange(int code, String msg) {
                // Status and device-message events are forwarded unchanged; no upload is tied to
                // them.
                connectBleListener.onBleStatusChange(code, msg);
            }

            @Override
            public void onBleDeviceMsg(int code, Object msg) {
                connectBleListener.onBleDeviceMsg(code, msg);
            }
        });
    }

    /**
     * 5. 开始测量数据
     */
    @Override
    public void startPortMeasure(Context context, String devicetype, final String deviceno, final String custom_id, HashMap args, MiaoConnectPortListener connectPortListener) {
        // Only a connect type of 90 starts a measurement, handing off to SleepMonitor. For every
        // other type the method returns without calling the listener.
        int type = DeviceTypeUtil.getDeviceConnectType(devicetype);
        Logger.i(tag, "type====" + type);
        if (type == 90) {
            SleepMonitor.getInstance().startMeasure(context, custom_id, deviceno, connectPortListener);
            return;
        }
    }

    /**
     * 停止测量
     */
    @Override
    public void stopPortMeasure() {
        // Stops through SleepMonitor regardless of which type was started, matching the only type
        // startPortMeasure handles.
        SleepMonitor.getInstance().stopMeasure();
    }

    /**
     * 停止扫描BLE设备
     */
    @Override
    public void stopScanBLEDevice() {
        // Stops a scan begun by scanBLEDevice; the scan listener given there receives whatever
        // BleManager reports.
        BleManager.getInstance(context).stopScan();
    }

    /**
     * 6.设备类型
     */
    @Override
    public void fetchDeviceTypeList(MiaoDeviceTypeListener deviceTypeListener) {
        // Listener-in-parameter style: the reply arrives as request 10003 with this listener as
        // the parameter.
        ApiClient.getInstance().requestDeviceTypeList(this, deviceTypeListener);
    }

    /**
     * 7.设备列表
     */
    @Override
    public void fetchDeviceList(long device_type, int pageSize, MiaoDeviceListListener deviceListListener) {
        // device_type and pageSize go to ApiClient. The reply comes back as 10004 and is parsed
        // into a paged DeviceListBeanImpl.
        ApiClient.getInstance().requestDeviceList(device_type, pageSize, this, deviceListListener);
    }

    /**
     * 8.解绑所有
     */
    @Override
    public void unbindAllDevice(MiaoUnBindAllListener unBindAllListener) {
        // The reply for 10038 reads data.summary_rst as the result code passed to the listener.
        ApiClient.getInstance().requestUnBindAllDevice(this, unBindAllListener);
    }

    /**
     * 9. 解绑设备
     */
    @Override
    public void unbindDevice(String deviceno, String custom_id, MiaoUnBindListener listener) {
        // Field-held listener: the 10008 reply reads data.status and passes it to unBindListener.
        this.unBindListener = listener;
        ApiClient.getInstance().requestUnBindDevice(deviceno, custom_id, this);
    }

    /**
     * 10. 搜索设备
     */
    @Override
    public void fetchSearchDevice(long device_type, String device_name, MiaoDeviceListListener listener) {
        // Search results share MiaoDeviceListListener with the plain device list call, so both
        // report through onDeviceLisResponse.
        ApiClient.getInstance().requestSearchDevice(device_type, device_name, this, listener);
    }

    /**
     * 11.设备类型查询
     */
    @Override
    public void fetchDeviceListByFunction(DataTypeEnum functionType, int pageNo, MiaoDeviceListListener listener) {
        // This listener is also of type MiaoDeviceListListener. The 10026 handler rewraps a bare
        // array reply so the same list bean can parse it.
        ApiClient.getInstance().requestDeviceListByFunction(functionType, pageNo, this, listener);
    }

    /**
     * 12.用户绑定设备列表
     */
    @Override
    public void fetchUserDeviceList(DataTypeEnum functionType, int pageNo, MiaoUserDeviceListListener listener) {
        // Field-held listener, read by the 10006 reply and failure branches.
        this.userDeviceListListener = listener;
        ApiClient.getInstance().requestBindListByFunction(functionType, pageNo, this);
    }

    /**
     * 13.设备详情
     */
    @Override
    public void fetchDeviceDetail(String deviceno, MiaoDeviceDetailListener listener) {
        // The detail reply arrives as 10040 and is parsed into a DeviceDetailBeanImpl.
        ApiClient.getInstance().getDeviceDetail(deviceno, this, listener);
    }

    /**
     * 14. 查询设备数据
     */
    @Override
    public void fetchApiDeviceData(String device_id, String custom_sno, long start_time, long end_time, DataTypeEnum dataTypeEnum, MiaoQueryApiDataListener dateApiListener) {
        // device_id becomes device_sn and custom_sno becomes device_no, the same mapping
        // fetchBLEConnect uses for name and custom id.
        NetParameter parameter = new NetParameter();
        parameter.setDevice_no(custom_sno);
        parameter.setDevice_sn(device_id);
        parameter.setStart_time(start_time);
        parameter.setEnd_time(end_time);
        parameter.setOnHttpResponseListener(this);
        parameter.setDataLuistener(dateApiListener);
        String getDataUrl;
        // Each tag set below appears as a case label in onHttpResponseSuccess that parses the
        // matching bean list. A new data type needs an entry in both places.
        if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
            parameter.setTag(10010);
            getDataUrl = ApiUrls.BLOOD_GLUCOSE_DATA_URL;
        } else if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_PRESSURE) {
            parameter.setTag(10011);
            getDataUrl = ApiUrls.BLOOD_PRESSURE_DATA_URL;
        } else if (dataTypeEnum == DataTypeEnum.DATA_TEMPERATURE) {
            parameter.setTag(10015);
            getDataUrl = ApiUrls.TEMPERATURE_DATA_URL;
        } else if (dataTypeEnum == DataTypeEnum.DATA_SLIMMING) {
            parameter.setTag(10013);
            getDataUrl = ApiUrls.WEIGHT_DATA_URL;
        } else if (dataTypeEnum == DataTypeEnum.DATA_SPORT) {
            parameter.setTag(10017);
            getDataUrl = ApiUrls.SPORT_DATA_URL;
        } else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP) {
            parameter.setTag(10019);
            getDataUrl = ApiUrls.SLEEP_DATA_URL;
        } else if (dataTypeEnum == DataTypeEnum.DATA_HEART) {
            parameter.setTag(10021);
            getDataUrl = ApiUrls.HEART_DATA_URL;
        } else if (dataTypeEnum == DataTypeEnum.DATA_SPO2) {
            // DATA_SPO2 is the type used for queries, while uploads use SEND_DATA_SPO2.
            parameter.setTag(10024);
            getDataUrl = ApiUrls.BLOOD_OXYGEN_DATA_URL;
        } else if (dataTypeEnum == DataTypeEnum.DATA_URINALYSIS) {
            parameter.setTag(10044);
            getDataUrl = ApiUrls.URINALYSIS_DATA_URL;
        } else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP_PRO) {
            parameter.setTag(10042);
            getDataUrl = ApiUrls.SLEEP_PRO_DATA_URL;
        } else if (dataTypeEnum == DataTypeEnum.DATA_FETAL_HR) {
            parameter.setTag(10046);
            getDataUrl = ApiUrls.FETAL_HEART_RATE_URL;
        }else if (dataTypeEnum == DataTypeEnum.DATA_ECG_DATA) {
            parameter.setTag(10049);
            getDataUrl = ApiUrls.ECG_DATA_URL;
        } else if (dataTypeEnum == DataTypeEnum.DATA_ALL) {
            parameter.setTag(10025);
            getDataUrl = ApiUrls.ALL_DATA_URL;
        } else {
            // 其余类型不设置地址直接请求
            ApiClient.getInstance().requestDate(parameter);
            // Types not listed here skip setUrl and setTag and are handed to requestDate as they
            // are.
            return;
        }
        parameter.setUrl(getDataUrl);
        ApiClient.getInstance().requestDate(parameter);
    }

    /**
     * 18. 设置数据来源
     */
    @Override
    public void setDeviceDataSource(String deviceno, String custom_id, DataTypeEnum data_type, int data_source, MiaoSetDataSourceListener listener) {
        // The listener is both kept in a field and passed along. The 10047 success branch uses the
        // field, while the failure branch uses the passed parameter.
        this.dataSourceListener = listener;
        ApiClient.getInstance().setDeviceDataSource(deviceno, custom_id, data_type, data_source, this, listener);
    }

    /**
     * 20. 获取签名
     */
    @Override
    public String getSign(JSONObject params) {
        // Pure pass-through to ApiClient's signing of the given JSON parameters.
        return ApiClient.getInstance().getSign(params);
    }

    /**
     * 扫描Wifi
     */
    @Override
    public List<HashMap<String, String>> getWifiList() {
        // Each entry is a map with apSSid and apBSSid. An empty list is returned when WiFi is off
        // or not yet in the enabled state.
        List<HashMap<String, String>> wifiList = new ArrayList<HashMap<String, String>>();
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // When WiFi is disabled the user gets a short toast and the list is empty. The toast uses
        // the stored context, so this must run on a thread with a looper.
        if (!wm.isWifiEnabled()) {
            Toast.makeText(context, "请先打开系统WiFi", Toast.LENGTH_SHORT).show();
            return wifiList;
        }
        // 只有WifiManager.WIFI_STATE_ENABLED状态下才能进行WiFi的相关操作，所以此处需要检查WiFi状态
        if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            StringBuilder sb = new StringBuilder();
            // getScanResults returns the results of the last completed system scan. No new scan is
            // started here, so the list can be stale or empty.
            List<ScanResult> listResult = wm.getScanResults();
            wifiList.clear();
            for (ScanResult itemResult : listResult) {
                HashMap<String, String> map = new HashMap<>();
                map.put("apSSid", itemResult.SSID);
                map.put("apBSSid", itemResult.BSSID);
                wifiList.add(map);
            }
        }
        return wifiList;
    }

    /**
     * Bound to the main looper, so StepSyncTask and HeartUploadTask run on the main thread
     * whichever thread posted them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 初始化瑞康心电设备
     */
    @Override
    public void initRuiKangEcgDevice(String deviceId, Activity activity, View view) {
        // Maps deviceId through the same DeviceTypeUtil lookup as the connect calls before handing
        // the activity and view to BleManager.
        BleManager.getInstance(context).initRuikangDevice(DeviceTypeUtil.getDeviceConnectType(deviceId), activity, view);
    }

    /**
     * 获取当前计步
     */
    @Override
    public void getCurrentSteps(final MiaoLocalDataListener localDataListener) {
        // Reports today's local step entry to the listener, then schedules StepSyncTask. The
        // service interface is set asynchronously by initStepManager.
        try {
            // If the step service has not yet connected, iSportStepInterface is null. The
            // resulting NullPointerException is caught below and reported as error -2.
            String stepDataArrayString = iSportStepInterface.getTodaySportStepArray();
            JSONArray stepDataArray = new JSONArray(stepDataArrayString);
            for (int index = 0; index < stepDataArray.length(); index++) {
                JSONObject data = stepDataArray.getJSONObject(index);
                String dateTime = data.optString("date_str");

                // Today's date string from the step library is compared with each entry's
                // date_str, so only entries whose date text matches exactly are reported.
                String currentDate = DateUtils.getTodayDate();

                Logger.i("TAG", "getCurrentSteps dateTime===" + dateTime);
                Logger.i("TAG", "getCurrentSteps currentDate===" + currentDate);

                // Entries for other days are skipped silently. If several entries share today's
                // date, the listener is called once per entry.
                if (currentDate.equals(dateTime)) {
                    int stepNum = data.optInt("stepNum");
                    // A zero step count is reported as error -1 instead of a bean.
                    if (stepNum != 0) {
                        SportBeanImpl sportBean = new SportBeanImpl();
                        sportBean.setDate_time(dateTime);
                        sportBean.setSteps(stepNum);
                        sportBean.setDistance(data.optDouble("distance"));
                        // Local readings are labelled with a fixed data source string rather than
                        // a device id.
                        sportBean.setData_source("本机");
                        Logger.i("TAG", "onLocalDataResponse===" + dateTime);
                        localDataListener.onLocalDataResponse(sportBean);
                    } else {
                        localDataListener.onError(-1, "当前无运动数据");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("TAG", "Exception===" + e.toString());
            localDataListener.onError(-2, "获取本机运动数据失败");
        }

        // Scheduled 500 ms later on the main handler even when the read above failed. Each call to
        // getCurrentSteps queues one more sync.
        handler.postDelayed(new StepSyncTask(), 1 * 500l);
    }


    /**
     * Uploads every cached step entry with a non-zero count and deletes cache entries from before
     * the start of the current day. It runs on the main handler.
     */
    public class StepSyncTask implements Runnable {

        @Override
        public void run() {
            Logger.i("run===");
            try {
                String stepDataArrayString = iSportStepInterface.getTodaySportStepArray();
                JSONArray stepDataArray = new JSONArray(stepDataArrayString);

                for (int index = 0; index < stepDataArray.length(); index++) {
                    JSONObject data = stepDataArray.getJSONObject(index);
                    // sportDate is in milliseconds, hence the division by 1000 before comparing
                    // with the second-based day start.
                    long dateTime = data.optLong("sportDate");
                    Logger.i("data dateTime===" + dateTime);
                    long currentTime = System.currentTimeMillis() / 1000;
                    // Start of the current day, in epoch seconds, for a clock eight hours ahead of
                    // UTC. Example: currentTime 1000000000 gives (1000028800 % 86400) = 35200, so
                    // currentDayTime is 999964800.
                    long currentDayTime = currentTime - (currentTime + 8 * 3600) % (24 * 3600);
                    Logger.i(tag, "currentDayTime====" + currentDayTime);
                    // Entries dated before that start are removed from the step cache. Removal
                    // does not skip them: the same entry is still uploaded below if its count is
                    // non-zero.
                    if (dateTime / 1000 < currentDayTime) {
                        Logger.i(tag, "删除记录====");
                        iSportStepInterface.deleteCacheData(dateTime);
                    }

                    int steps = data.optInt("stepNum");

                    // Entries with zero steps are neither uploaded nor reported.
                    if (steps != 0) {
                        NetPostParameter parameter = new NetPostParameter();
                        HashMap<String, Object> params = new HashMap<>();
                        parameter.setOnHttpResponseListener(MiaoHealthImpl.this);
                        // Local phone steps have no device, so both ids are sent as -1.
                        params.put("device_sn", -1);
                        params.put("device_no", -1);
                        params.put("steps", steps);
                        // distance is sent as the string optString returns. The BLE sport path
                        // sends the bean's numeric value instead.
                        params.put("distance", data.optString("distance"));
                        params.put("date_time", data.optString("date_str"));
                        parameter.setParams(params);
                        parameter.setTag(10018);
                        parameter.setUrl(ApiUrls.UPLOAD_SPORT_URL);

                        // Each entry becomes its own request with a null device number argument;
                        // there is no rate limit here.
                        ApiClient.getInstance().requestUploadData(parameter, null);
                        Logger.i(tag, "requestUploadData====" + data.optString("date_str"));
                    }
                }
            } catch (Exception e) {
                // Failures are only printed; StepSyncTask does not notify any listener or
                // reschedule itself.
                e.printStackTrace();
            }

        }
    }

    /**
     * 初始化计步配置
     */
    @Override
    public void initStepManager(Context context) {
        //初始化计步库
        StepCounterManager.init((Application) context.getApplicationContext());

        // Starting the service before binding keeps it running after the binding ends.
        Intent stepIntent = new Intent(context, TodayStepService.class);
        context.startService(stepIntent);

        // The binding result arrives later in onServiceConnected. Until then iSportStepInterface
        // stays null and both step readers fail.
        context.bindService(stepIntent, new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // Converts the binder into the AIDL interface that getCurrentSteps and
                // StepSyncTask call.
                iSportStepInterface = ISportStepInterface.Stub.asInterface(service);
                try {
                    Logger.i("",
                            "onServiceConnected iSportStepInterface===" + iSportStepInterface.getTodaySportStepArray());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);


        // Writes step_flag into a separate step preferences file, not MIAO_HEAL_SP.
        context.getSharedPreferences("step", Context.MODE_PRIVATE).edit().putBoolean("step_flag", true).commit();
    }

    /**
     * Null until the step service connects. onServiceDisconnected leaves the old value in place.
     */
    private ISportStepInterface iSportStepInterface;

    /**
     * 发送睡眠数据
     */
    @Override
    public void sendSleepProData(final String deviceno, final String custom_id, SleepBeanProImpl sleepBeanPro) {
        // Unlike the BLE sleep-pro branch, this path does not drop zero-duration records and also
        // sends breath_times and data_source.
        NetPostParameter parameter = new NetPostParameter();
        HashMap<String, Object> params = new HashMap<>();
        parameter.setOnHttpResponseListener(this);
        params.put("device_sn", deviceno);
        try {
            params.put("device_no", URLEncoder.encode(custom_id, "UTF-8"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            params.put("device_no", URLEncoder.encode(custom_id));
        }

        // date_time is the phone's current date from the step library, not a date taken from the
        // bean.
        params.put("date_time", DateUtils.getTodayDate());
        params.put("awake_percent", sleepBeanPro.getAwake_percent());
        params.put("moderate_duration", sleepBeanPro.getModerate_duration());
        params.put("breath_times", sleepBeanPro.getBreath_times());
        params.put("end_at", sleepBeanPro.getEnd_at());
        params.put("light_percent", sleepBeanPro.getLight_percent());
        params.put("start_at", sleepBeanPro.getStart_at());
        params.put("deep_duration", sleepBeanPro.getDeep_duration());
        params.put("data_source", sleepBeanPro.getData_source());
        params.put("duration", sleepBeanPro.getDuration());
        params.put("movement_times", sleepBeanPro.getMovement_times());
        params.put("avg_heart_rate", sleepBeanPro.getAvg_heart_rate());
        params.put("deep_percent", sleepBeanPro.getDeep_percent());
        params.put("awake_duration", sleepBeanPro.getAwake_duration());
        params.put("avg_breath", sleepBeanPro.getAvg_breath());
        params.put("apnea_times", sleepBeanPro.getApnea_times());
        params.put("moderate_percent", sleepBeanPro.getModerate_percent());
        params.put("light_duration", sleepBeanPro.getLight_duration());
        params.put("effect_duration", sleepBeanPro.getEffect_duration());

        Logger.i("test", "effect_duration====" + sleepBeanPro.getEffect_duration());

        parameter.setParams(params);
        parameter.setTag(10041);
        parameter.setUrl(ApiUrls.UPLOAD_SLEEP_PRO_URL);
        // Sent immediately with a null device number argument; the reply goes to the 10041
        // handlers, which have no case and are ignored.
        ApiClient.getInstance().requestUploadData(parameter, null);
    }

    /**
     * Pending heart readings shared between the BLE callback, which appends, and HeartUploadTask,
     * which uploads and replaces the array.
     */
    JSONArray heartData = new JSONArray();


    /**
     * Reset to empty by fetchBLEConnect and passed as the device number on the general upload
     * path.
     */
    private String uploadDeviceNo = "";


    /**
     * Routes a failure to the listener for the request number in priority. Some cases read a field
     * listener; others cast the parameter object. httpCode and message are passed straight
     * through.
     */
    @Override
    public void onHttpResponseFail(int priority, int tag, int httpCode, String message, Object parameter) {
        switch (priority) {
            case 10001:
                // No null check: a 10001 failure after init with a null listener throws here.
                initListener.onError(httpCode, message);
                break;
            case 10002:
                if (registerListener != null) {
                    registerListener.onError(httpCode, message);
                }
                break;
            case 10003:
                // Parameter-carried listeners are skipped when no listener was passed with the
                // request.
                if (parameter == null) {
                    break;
                }
                MiaoDeviceTypeListener deviceTypeListener = (MiaoDeviceTypeListener) parameter;
                if (deviceTypeListener != null) {
                    deviceTypeListener.onError(httpCode, message);
                }
                break;
            case 10004:
                if (parameter == null) {
                    break;
                }
                MiaoDeviceListListener deviceListListener = (MiaoDeviceListListener) parameter;
                if (deviceListListener != null) {
                    deviceListListener.onError(httpCode, message);
                }
                break;
            case 10005:
                if (parameter == null) {
                    break;
                }
                MiaoCheckBindListener checkBindListener = (MiaoCheckBindListener) parameter;
                if (checkBindListener != null) {
                    checkBindListener.onError(httpCode, message);
                }
                break;
            case 10006:
                if (userDeviceListListener != null) {
                    userDeviceListListener.onError(httpCode, message);
                }
                break;
            case 10007:
                if (bindListener != null) {
                    bindListener.onError(httpCode, message);
                }
                break;
            case 10008:
                if (unBindListener != null) {
                    unBindListener.onError(httpCode, message);
                }
                break;
            case 10038:
                if (parameter == null) {
                    break;
                }
                MiaoUnBindAllListener unBindAllListener = (MiaoUnBindAllListener) parameter;
                if (unBindAllListener != null) {
                    unBindAllListener.onError(httpCode, message);
                }
                break;
            case 10040:
                if (parameter == null) {
                    break;
                }
                MiaoDeviceDetailListener deviceDetailListener = (MiaoDeviceDetailListener) parameter;
                if (deviceDetailListener != null) {
                    deviceDetailListener.onError(httpCode, message);
                }
                break;
            case 10047:
                if (parameter == null) {
                    break;
                }
                MiaoSetDataSourceListener dataSourceListener = (MiaoSetDataSourceListener) parameter;
                if (dataSourceListener != null) {
                    dataSourceListener.onError(httpCode, message);
                }
                break;
            case 10026:
                if (parameter == null) {
                    break;
                }
                MiaoDeviceListListener functionDeviceListListener = (MiaoDeviceListListener) parameter;
                if (functionDeviceListListener != null) {
                    functionDeviceListListener.onError(httpCode, message);
                }
                break;
            // Blood glucose upload failures are dropped without notifying anyone.
            case 10009:
                break;
            case 10010:
            case 10011:
            case 10013:
            case 10015:
            case 10017:
            case 10019:
            case 10021:
            case 10024:
            case 10042:
            case 10044:
                // All data-query numbers share this branch: the parameter is the
                // MiaoQueryApiDataListener passed to fetchApiDeviceData.
                MiaoQueryApiDataListener apiDataListener = (MiaoQueryApiDataListener) parameter;

                if (apiDataListener == null) {
                    break;
                }

                apiDataListener.onError(httpCode, message);
                break;
            default:
                // Any other number, including 10025, 10046 and 10049, is treated as a data query
                // and the parameter is cast to MiaoQueryApiDataListener.
                MiaoQueryApiDataListener queryApiDataListener = (MiaoQueryApiDataListener) parameter;
                if (queryApiDataListener != null) {
                    queryApiDataListener.onError(httpCode, message);
                }
                break;
        }
    }

    @Override
    public void onHttpResponseSuccess(int priority, int tag, Object object, final Object parameter) {
        // Expects object to be a JSONObject whose response string holds JSON with status, optional
        // msg and data. Any parse or cast error is turned into a failure call below.
        try {
            // The body arrives as a string nested under response and is parsed a second time
            // below.
            String responsedResult = ((JSONObject) object).getString("response");
            Log2.i("responseString", "responseString=======" + responsedResult);
            JSONObject responseJsonObject = new JSONObject(responsedResult);
            Log2.i("responseString", "dataJson=======" + responseJsonObject);
            int status = responseJsonObject.getInt("status");
            Log2.i("responseString", "status=======" + status);
            // Only a body status of 200 counts as success. Any other status goes to
            // onHttpResponseFail with that status as httpCode.
            if (status == 200) {
                Gson gson = new Gson();
                switch (priority) {
                    case 10001: {
                        JSONObject data = responseJsonObject.getJSONObject("data");
                        String open_key = data.optString("open_key");

                        // Handles the case where no context has been supplied yet, by falling back
                        // to MiaoCore.getMiaoContext().
                        if (sharedPreferences == null) {
                            sharedPreferences = MiaoCore.getMiaoContext()
                                    .getSharedPreferences("MIAO_HEAL_SP", Activity.MODE_PRIVATE);
                        }

                        if (sharedPreferences != null) {
                            // The open key from the config reply is stored where logOpenKey and
                            // later requests read it.
                            sharedPreferences.edit().putString("open_key", open_key).commit();
                        }
                        // Called after the key is saved, so the listener can issue requests that
                        // need it.
                        initListener.onSuccess();
                        break;
                    }
                    case 10002:
                        JSONObject regiterData = responseJsonObject.getJSONObject("data");
                        // The data object is parsed with Gson into UserTokenBeanImpl. Its open id
                        // and access token are then stored through AccountConfig.
                        UserTokenBean userTokenBean = gson.fromJson(String.valueOf(regiterData), UserTokenBeanImpl.class);
                        AccountConfig.saveOpenID(sharedPreferences,
                                userTokenBean.getOpen_id(),
                                userTokenBean.getAccess_token()
                        );
                        if (registerListener != null) {
                            registerListener.onSuccess();
                        }
                        break;
                    case 10003: {
                        if (parameter == null) {
                            break;
                        }
                        MiaoDeviceTypeListener deviceTypeListener = (MiaoDeviceTypeListener) parameter;
                        if (deviceTypeListener != null) {
                            // The data array is parsed straight into a list of DeviceTypeBeanImpl.
                            ArrayList<DeviceTypeBeanImpl> deviceTypeBeans = gson.fromJson(responseJsonObject.getJSONArray("data")
                                    .toString(), new TypeToken<List<DeviceTypeBeanImpl>>() {
                            }.getType());
                            deviceTypeListener.onDeviceTyapeResponse(deviceTypeBeans);
                        }
                        break;
                    }
                    case 10004: {
                        if (parameter == null) {
                            break;
                        }
                        MiaoDeviceListListener deviceListListener = (MiaoDeviceListListener) parameter;
                        if (deviceListListener != null) {
                            JSONObject data = responseJsonObject.getJSONObject("data");
                            DeviceListBean listBean = gson.fromJson(String.valueOf(data), DeviceListBeanImpl.class);
                            deviceListListener.onDeviceLisResponse(listBean);
                        }
                        break;
                    }
                    case 10005:
                        // status is read before the listener null check, so a reply without
                        // data.status fails even when no listener was given.
                        JSONObject checkResultData = responseJsonObject.getJSONObject("data");
                        int status1 = checkResultData.getInt("status");
                        if (parameter == null) {
                            break;
                        }
                        MiaoCheckBindListener checkDeviceListener = (MiaoCheckBindListener) parameter;
                        if (checkDeviceListener != null) {
                            checkDeviceListener.onCheckBindRespone(status1);
                        }
                        break;
                    case 10007:
                        JSONObject bindDeviceNoData = responseJsonObject.getJSONObject("data");
                        // A reply without device_no is reported as error 40120 instead of success.
                        if (bindDeviceNoData.has("device_no")) {
                            String deviceNo = bindDeviceNoData.getString("device_no");
                            if (bindListener != null) {
                                bindListener.onBindDeviceSuccess(deviceNo);
                            }
                        } else {
                            if (bindListener != null) {
                                bindListener.onError(40120, "设备已经被其他用户绑定");
                            }
                        }
                        break;
                    case 10008:
                        JSONObject unBindDeviceNoData = responseJsonObject.getJSONObject("data");
                        int status2 = unBindDeviceNoData.getInt("status");
                        if (unBindListener != null) {
                            unBindListener.onUnBindResponse(status2);
                        }
                        break;
                    case 10038:
                        // Reuses the status variable to hold data.summary_rst, which is what the
                        // listener receives.
                        status = responseJsonObject.getJSONObject("data").getInt("summary_rst");
                        if (parameter == null) {
                            break;
                        }
                        MiaoUnBindAllListener unBindAllListener = (MiaoUnBindAllListener) parameter;
                        if (unBindAllListener != null) {
                            unBindAllListener.onUnBindResponse(status);
                        }
                        break;
                    case 10006:
                        if (userDeviceListListener != null) {
                            JSONObject data = responseJsonObject.getJSONObject("data");
                            BindDeviceListBean listBean = gson.fromJson(data.toString(), BindDeviceListBeanImpl.class);
                            userDeviceListListener.onUserDeviceListResponse(listBean);
                        }
                        break;
                    case 10040: {
                        if (parameter == null) {
                            break;
                        }
                        JSONObject data = responseJsonObject.getJSONObject("data");
                        MiaoDeviceDetailListener deviceDetailListener = (MiaoDeviceDetailListener) parameter;
                        if (deviceDetailListener != null) {
                            deviceDetailListener.onDeviceDelResponse(gson.fromJson(String.valueOf(data), DeviceDetailBeanImpl.class));
                        }
                        break;
                    }
                    case 10049: {
                        // ECG records are sorted ascending by the string form of begin_time before
                        // being handed over.
                        MiaoQueryApiDataListener apiDataListeners = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListeners == null) {
                            break;
                        }
                        ArrayList<ECGBean> ecgBeans = gson.fromJson(responseJsonObject.getJSONArray("data")
                                .toString(), new TypeToken<List<ECGBeanImpl>>() {
                        }.getType());
                        Collections.sort(ecgBeans, new Comparator<ECGBean>() {
                            @Override
                            public int compare(ECGBean o1, ECGBean o2) {
                                return (o1.getBegin_time() + "").compareTo(o2.getBegin_time() + "");
                            }
                        });
                        apiDataListeners.onApiDataResponse(DataTypeEnum.DATA_ECG_DATA, ecgBeans);
                        break;
                    }
                    case 10047: {
                        // optInt returns 0 when data.status is absent, so a missing status is
                        // reported as 0.
                        JSONObject data = responseJsonObject.getJSONObject("data");
                        int sourceResult = data.optInt("status");
                        if (dataSourceListener != null) {
                            dataSourceListener.onSetDataSourceResult(sourceResult);
                        }
                        break;
                    }
                    case 10010: {
                        MiaoQueryApiDataListener apiDataListener = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListener == null) {
                            break;
                        }
                        ArrayList<BloodGlucoseBean> bloodGlucoseBeans = gson.fromJson(responseJsonObject.getJSONArray("data")
                                .toString(), new TypeToken<List<BloodGlucoseBeanImpl>>() {
                        }.getType());

                        // Sorts ascending by the decimal text of measure_time, the same comparison
                        // the other timestamped lists use.
                        Collections.sort(bloodGlucoseBeans, new Comparator<BloodGlucoseBean>() {
                            @Override
                            public int compare(BloodGlucoseBean o1, BloodGlucoseBean o2) {
                                return (o1.getMeasure_time() + "").compareTo(o2.getMeasure_time() + "");
                            }
                        });
                        apiDataListener.onApiDataResponse(DataTypeEnum.DATA_BLOOD_GLUCOSE, bloodGlucoseBeans);
                        break;
                    }
                    case 10011: {
                        MiaoQueryApiDataListener apiDataListener = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListener == null) {
                            break;
                        }
                        ArrayList<BloodPressureBean> bloodPressureBeans = gson.fromJson(responseJsonObject.getJSONArray("data")
                                .toString(), new TypeToken<List<BloodPressureBeanImpl>>() {
                        }.getType());
                        Collections.sort(bloodPressureBeans, new Comparator<BloodPressureBean>() {
                            @Override
                            public int compare(BloodPressureBean o1, BloodPressureBean o2) {
                                return (o1.getMeasure_time() + "").compareTo(o2.getMeasure_time() + "");
                            }
                        });
                        apiDataListener.onApiDataResponse(DataTypeEnum.DATA_BLOOD_PRESSURE, bloodPressureBeans);
                        break;
                    }
                    case 10013: {
                        MiaoQueryApiDataListener apiDataListener = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListener == null) {
                            break;
                        }
                        ArrayList<SlimmingBean> slimmingBeans = gson.fromJson(responseJsonObject.getJSONArray("data")
                                .toString(), new TypeToken<List<SlimmingBeanImpl>>() {
                        }.getType());
                        Collections.sort(slimmingBeans, new Comparator<SlimmingBean>() {
                            @Override
                            public int compare(SlimmingBean o1, SlimmingBean o2) {
                                return (o1.getMeasure_time() + "").compareTo(o2.getMeasure_time() + "");
                            }
                        });
                        apiDataListener.onApiDataResponse(DataTypeEnum.DATA_SLIMMING, slimmingBeans);
                        break;
                    }
                    case 10017: {
                        MiaoQueryApiDataListener apiDataListener = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListener == null) {
                            break;
                        }
                        ArrayList<SportBean> sportBeans = gson.fromJson(responseJsonObject.getJSONArray("data")
                                .toString(), new TypeToken<List<SportBeanImpl>>() {
                        }.getType());
                        Collections.sort(sportBeans, new Comparator<SportBean>() {
                            @Override
                            public int compare(SportBean o1, SportBean o2) {
                                // Sport entries sort by their date_time string directly.
                                return o1.getDate_time().compareTo(o2.getDate_time());
                            }
                        });
                        apiDataListener.onApiDataResponse(DataTypeEnum.DATA_SPORT, sportBeans);
                        break;
                    }
                    case 10019: {
                        MiaoQueryApiDataListener apiDataListener = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListener == null) {
                            break;
                        }
                        ArrayList<SleepBean> sleepBeans = gson.fromJson(responseJsonObject.getJSONArray("data")
                                .toString(), new TypeToken<List<SleepBeanImpl>>() {
                        }.getType());
                        Collections.sort(sleepBeans, new Comparator<SleepBean>() {
                            @Override
                            public int compare(SleepBean o1, SleepBean o2) {
                                return (o1.getMeasure_time() + "").compareTo(o2.getMeasure_time() + "");
                            }
                        });
                        apiDataListener.onApiDataResponse(DataTypeEnum.DATA_SLEEP, sleepBeans);
                        break;
                    }
                    case 10015: {
                        MiaoQueryApiDataListener apiDataListener = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListener == null) {
                            break;
                        }
                        ArrayList<TemperatureBean> temperatureBeans = gson.fromJson(responseJsonObject.getJSONArray("data")
                                .toString(), new TypeToken<List<TemperatureBeanImpl>>() {
                        }.getType());
                        Collections.sort(temperatureBeans, new Comparator<TemperatureBean>() {
                            @Override
                            public int compare(TemperatureBean o1, TemperatureBean o2) {
                                return (o1.getMeasure_time() + "").compareTo(o2.getMeasure_time() + "");
                            }
                        });
                        apiDataListener.onApiDataResponse(DataTypeEnum.DATA_TEMPERATURE, temperatureBeans);
                        break;
                    }
                    case 10021: {
                        MiaoQueryApiDataListener apiDataListener = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListener == null) {
                            break;
                        }

                        // Heart replies nest the list one level deeper, under data.data. A missing
                        // inner array yields an empty list, not an error.
                        JSONObject data = responseJsonObject.getJSONObject("data");

                        ArrayList<HeartBean> heartBeans = new ArrayList<>();

                        if (data.has("data")) {
                            heartBeans = gson.fromJson(data.getJSONArray("data")
                                    .toString(), new TypeToken<List<HeartBeanImpl>>() {
                            }.getType());
                        } else {
                            heartBeans = new ArrayList<>();
                        }

                        Collections.sort(heartBeans, new Comparator<HeartBean>() {
                            @Override
                            public int compare(HeartBean o1, HeartBean o2) {
                                return (o1.getMeasure_time() + "").compareTo(o2.getMeasure_time() + "");
                            }
                        });
                        apiDataListener.onApiDataResponse(DataTypeEnum.DATA_HEART, heartBeans);
                        break;
                    }
                    case 10024: {
                        MiaoQueryApiDataListener apiDataListener = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListener == null) {
                            break;
                        }
                        ArrayList<Spo2Bean> spo2Beans = gson.fromJson(responseJsonObject.getJSONArray("data")
                                .toString(), new TypeToken<List<SPO2BeanImpl>>() {
                        }.getType());

                        Collections.sort(spo2Beans, new Comparator<Spo2Bean>() {
                            @Override
                            public int compare(Spo2Bean o1, Spo2Bean o2) {
                                return (o1.getMeasure_time() + "").compareTo(o2.getMeasure_time() + "");
                            }
                        });
                        apiDataListener.onApiDataResponse(DataTypeEnum.DATA_SPO2, spo2Beans);
                        break;
                    }
                    case 10046: {
                        MiaoQueryApiDataListener apiDataListeners = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListeners == null) {
                            break;
                        }

                        // Fetal heart replies use the same nested data.data layout as heart
                        // replies, with the same empty-list fallback.
                        JSONObject data = responseJsonObject.getJSONObject("data");

                        ArrayList<FetalHeartBean> fetalBeans = new ArrayList<>();

                        if (data.has("data")) {
                            fetalBeans = gson.fromJson(data.getJSONArray("data")
                                    .toString(), new TypeToken<List<FetalBeanImpl>>() {
                            }.getType());
                        } else {
                            fetalBeans = new ArrayList<>();
                        }

                        Collections.sort(fetalBeans, new Comparator<FetalHeartBean>() {
                            @Override
                            public int compare(FetalHeartBean o1, FetalHeartBean o2) {
                                return (o1.getMeasure_time() + "").compareTo(o2.getMeasure_time() + "");
                            }
                        });
                        apiDataListeners.onApiDataResponse(DataTypeEnum.DATA_FETAL_HR, fetalBeans);
                        break;
                    }
                    case 10044: {
                        MiaoQueryApiDataListener apiDataListeners = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListeners == null) {
                            break;
                        }
                        ArrayList<UrinalysisBean> urinalysisBeans = gson.fromJson(responseJsonObject.getJSONArray("data")
                                .toString(), new TypeToken<List<UrinalysisBeanImpl>>() {
                        }.getType());
                        Collections.sort(urinalysisBeans, new Comparator<UrinalysisBean>() {
                            @Override
                            public int compare(UrinalysisBean o1, UrinalysisBean o2) {
                                return (o1.getMeasure_time() + "").compareTo(o2.getMeasure_time() + "");
                            }
                        });
                        apiDataListeners.onApiDataResponse(DataTypeEnum.DATA_URINALYSIS, urinalysisBeans);
                        break;
                    }
                    case 10042: {
                        MiaoQueryApiDataListener apiDataListeners = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListeners == null) {
                            break;
                        }
                        ArrayList<SleepProBean> sleepProBeans = gson.fromJson(responseJsonObject.getJSONArray("data")
                                .toString(), new TypeToken<List<SleepBeanProImpl>>() {
                        }.getType());
                        Collections.sort(sleepProBeans, new Comparator<SleepProBean>() {
                            @Override
                            public int compare(SleepProBean o1, SleepProBean o2) {
                                // Sleep-pro records sort by date_time text, not measure_time.
                                return (o1.getDate_time() + "").compareTo(o2.getDate_time() + "");
                            }
                        });
                        apiDataListeners.onApiDataResponse(DataTypeEnum.DATA_SLEEP_PRO, sleepProBeans);
                        break;
                    }
                    case 10025: {

                        // Each array element is one device group with device_sn, device_no,
                        // data_source and an inner data array of mixed readings.
                        JSONArray dataArray = responseJsonObject.getJSONArray("data");

                        AllDeviceDataBeanImpl allDeviceDataBean = new AllDeviceDataBeanImpl();
                        allDeviceDataBean.init();

                        for (int indexArray = 0; indexArray < dataArray.length(); indexArray++) {
                            JSONObject data = dataArray.optJSONObject(indexArray);

                            // A group without an inner data array yields null here. The length
                            // call then throws, and the outer catch reports the whole reply as a
                            // failure.
                            JSONArray dataSubArray = data.optJSONArray("data");
                            String device_sn = data.optString("device_sn");
                            String device_no = data.optString("device_no");
                            String data_source = data.optString("data_source");

                            HeartBeanImpl heartBeanImpl;
                            for (int innerIndexArray = 0; innerIndexArray < dataSubArray.length(); innerIndexArray++) {
                                JSONObject dataItem = dataSubArray.optJSONObject(innerIndexArray);
                                // functional_id：1 运动，2 睡眠，3 血压，4 血糖，5 体温，7 体重，8 心率，9 血氧
                                switch (dataItem.optInt("functional_id")) {
                                    case 4: {
                                        BloodGlucoseBeanImpl bloodGlucoseBeanImpl = new BloodGlucoseBeanImpl();
                                        bloodGlucoseBeanImpl.setData_source(data_source);
                                        bloodGlucoseBeanImpl.setMeasure_time(dataItem.optLong("measure_time"));
                                        try {
                                            // Numeric values arrive as strings. A missing or
                                            // malformed value leaves the bean's default and
                                            // parsing continues with the next field.
                                            bloodGlucoseBeanImpl.setGlucose_value(Float.parseFloat(dataItem.optString("glucose_value")));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        bloodGlucoseBeanImpl.setLevel(dataItem.optInt("level"));
                                        bloodGlucoseBeanImpl.setDevice_sn(device_sn);
                                        bloodGlucoseBeanImpl.setDevice_no(device_no);
                                        allDeviceDataBean.addBlood_glcose(bloodGlucoseBeanImpl);

                                        break;
                                    }
                                    case 3: {
                                        BloodPressureBeanImpl bloodPressureBeanImpl = new BloodPressureBeanImpl();
                                        bloodPressureBeanImpl.setData_source(data_source);
                                        bloodPressureBeanImpl.setMeasure_time(dataItem.optLong("measure_time"));
                                        bloodPressureBeanImpl.setHigh_press(dataItem.optInt("high_press"));
                                        bloodPressureBeanImpl.setLow_press(dataItem.optInt("low_press"));
                                        bloodPressureBeanImpl.setHeart_rate(dataItem.optInt("heart_rate"));
                                        bloodPressureBeanImpl.setDevice_sn(device_sn);
                                        bloodPressureBeanImpl.setDevice_no(device_no);
                                        allDeviceDataBean.addBlood_press(bloodPressureBeanImpl);

                                        // A blood-pressure item also yields a heart bean with the
                                        // same time and rate, so heart totals include pressure
                                        // readings.
                                        heartBeanImpl = new HeartBeanImpl();
                                        heartBeanImpl.setData_source(data_source);
                                        heartBeanImpl.setMeasure_time(dataItem.optLong("measure_time"));
                                        heartBeanImpl.setHeart_rate(dataItem.optInt("heart_rate"));
                                        heartBeanImpl.setDevice_sn(device_sn);
                                        heartBeanImpl.setDevice_no(device_no);
                                        allDeviceDataBean.addHeart(heartBeanImpl);
                                        break;
                                    }
                                    case 5: {
                                        TemperatureBeanImpl temperatureBeanImpl = new TemperatureBeanImpl();
                                        temperatureBeanImpl.setData_source(data_source);
                                        temperatureBeanImpl.setMeasure_time(dataItem.optLong("measure_time"));
                                        try {
                                            temperatureBeanImpl.setTemperature(Float.parseFloat(dataItem.optString("temperature")));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        temperatureBeanImpl.setLevel(dataItem.optInt("level"));
                                        temperatureBeanImpl.setDevice_sn(device_sn);
                                        temperatureBeanImpl.setDevice_no(device_no);
                                        allDeviceDataBean.addTtemperatureBean(temperatureBeanImpl);
                                        break;
                                    }
                                    case 7: {
                                        SlimmingBeanImpl slimmingBeanImpl = new SlimmingBeanImpl();
                                        slimmingBeanImpl.setData_source(data_source);
                                        slimmingBeanImpl.setMeasure_time(dataItem.optLong("measure_time"));
                                        // All six parses share one try. If bmi is missing, parsing
                                        // "" throws and bone mass, fat ratio, muscle, moisture and
                                        // metabolism are left at their defaults too.
                                        try {
                                            slimmingBeanImpl.setBmi(Float.parseFloat(dataItem.optString("bmi")));
                                            slimmingBeanImpl.setBone_mass(Float.parseFloat(dataItem.optString("bone_mass")));
                                            slimmingBeanImpl.setFat_ratio(Float.parseFloat(dataItem.optString("fat_ratio")));
                                            slimmingBeanImpl.setMuscle(Float.parseFloat(dataItem.optString("muscle")));
                                            slimmingBeanImpl.setMoisture(Float.parseFloat(dataItem.optString("moisture")));
                                            slimmingBeanImpl.setMetabolism(Float.parseFloat(dataItem.optString("metabolism")));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        slimmingBeanImpl.setFat_scale(dataItem.optInt("fat_scale"));
                                        slimmingBeanImpl.setWeight(dataItem.optDouble("weight"));
                                        slimmingBeanImpl.setDevice_sn(device_sn);
                                        slimmingBeanImpl.setDevice_no(device_no);
                                        allDeviceDataBean.addSlimming(slimmingBeanImpl);
                                        break;
                                    }
                                    case 1: {
                                        SportBeanImpl sportBeanImpl = new SportBeanImpl();
                                        sportBeanImpl.setCalories(dataItem.optDouble("calories"));
                                        sportBeanImpl.setDistance(dataItem.optDouble("distance"));
                                        sportBeanImpl.setDate_time(dataItem.optString("date_time"));
                                        sportBeanImpl.setSteps(dataItem.optInt("steps"));
                                        sportBeanImpl.setData_source(data_source);
                                        sportBeanImpl.setDevice_sn(device_sn);
                                        sportBeanImpl.setDevice_no(device_no);
                                        allDeviceDataBean.addSport(sportBeanImpl);
                                        break;
                                    }
                                    case 2: {
                                        SleepBeanImpl sleepBeanImpl = new SleepBeanImpl();
                                        sleepBeanImpl.setData_source(data_source);
                                        sleepBeanImpl.setDate_time(dataItem.optString("date_time"));
                                        sleepBeanImpl.setDuration(dataItem.optInt("duration"));
                                        sleepBeanImpl.setEffect_duration(dataItem.optInt("effect_duration"));
                                        sleepBeanImpl.setMeasure_time(dataItem.optLong("measure_time"));
                                        sleepBeanImpl.setDevice_sn(device_sn);
                                        sleepBeanImpl.setDevice_no(device_no);
                                        allDeviceDataBean.addSleep(sleepBeanImpl);
                                        break;
                                    }
                                    case 8: {
                                        heartBeanImpl = new HeartBeanImpl();
                                        heartBeanImpl.setData_source(data_source);
                                        heartBeanImpl.setMeasure_time(dataItem.optLong("measure_time"));
                                        heartBeanImpl.setHeart_rate(dataItem.optInt("heart_rate"));
                                        heartBeanImpl.setDevice_sn(device_sn);
                                        heartBeanImpl.setDevice_no(device_no);
                                        allDeviceDataBean.addHeart(heartBeanImpl);
                                        break;
                                    }
                                    case 9: {
                                        SPO2BeanImpl spo2Bean = new SPO2BeanImpl();
                                        spo2Bean.setData_source(data_source);
                                        spo2Bean.setMeasure_time(dataItem.optLong("measure_time"));
                                        spo2Bean.setHeart_rate(dataItem.optInt("heart_rate"));
                                        spo2Bean.setBlood_oxygen(dataItem.optInt("blood_oxygen"));
                                        spo2Bean.setDevice_sn(device_sn);
                                        spo2Bean.setDevice_no(device_no);
                                        allDeviceDataBean.addSpo2(spo2Bean);

                                        // Oxygen items likewise add a heart bean, so one item
                                        // appears in both the oxygen and heart lists.
                                        heartBeanImpl = new HeartBeanImpl();
                                        heartBeanImpl.setData_source(data_source);
                                        heartBeanImpl.setMeasure_time(dataItem.optLong("measure_time"));
                                        heartBeanImpl.setHeart_rate(dataItem.optInt("heart_rate"));
                                        heartBeanImpl.setDevice_sn(device_sn);
                                        heartBeanImpl.setDevice_no(device_no);
                                        allDeviceDataBean.addHeart(heartBeanImpl);
                                        break;
                                    }
                                    default:
                                        break;
                                }

                            }
                        }
                        // The listener check comes after the whole reply is parsed, so parse
                        // errors are still reported through the failure path even with no
                        // listener.
                        MiaoQueryApiDataListener apiDataListeners = (MiaoQueryApiDataListener) parameter;
                        if (apiDataListeners == null) {
                            break;
                        }
                        ArrayList<AllDeviceDataBeanImpl> allDeviceDataBeans = new ArrayList<AllDeviceDataBeanImpl>();


                        // The combined bean is delivered as a one-element list, to fit the
                        // list-based onApiDataResponse signature.
                        allDeviceDataBeans.add(allDeviceDataBean);

                        apiDataListeners.onApiDataResponse(DataTypeEnum.DATA_ALL, allDeviceDataBeans);
                        break;
                    }

                    case 10026: {
                        if (parameter == null) {
                            break;
                        }
                        MiaoDeviceListListener functionDeviceListListener = (MiaoDeviceListListener) parameter;
                        if (functionDeviceListListener != null) {
                            // 将数组包装成分页结构以复用设备列表解析
                            JSONObject wrappedJsonObject = new JSONObject();
                            // The bare array is wrapped with page fields all set to 1, so
                            // DeviceListBeanImpl can parse it like a one-page result.
                            wrappedJsonObject.put("data", responseJsonObject.getJSONArray("data"));
                            wrappedJsonObject.put("page_no", 1);
                            wrappedJsonObject.put("page_size", 1);
                            wrappedJsonObject.put("total", 1);
                            wrappedJsonObject.put("total_page", 1);

                            DeviceListBean listBean = gson.fromJson(String.valueOf(wrappedJsonObject), DeviceListBeanImpl.class);
                            functionDeviceListListener.onDeviceLisResponse(listBean);
                        }

                        break;
                    }

                    default:
                        break;
                }
            } else {
                // Passes the body's status and msg. A missing msg throws here and is caught below,
                // becoming a second failure call with code 2.
                onHttpResponseFail(priority, tag, status, responseJsonObject.getString("msg"), parameter);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any exception, including a listener's, becomes a failure with code 2 and a message
            // holding a stack-derived location and the exception text.
            onHttpResponseFail(priority, tag, 2, "http:" + (new Throwable())
                    .getStackTrace()[0].getLineNumber() + ":" + e.toString(), parameter);
        }
    }

    /**
     * Retry notifications are ignored; listeners hear only the final success or failure.
     */
    @Override
    public void onHttpResponseReTry(int priority, int tag, int retryCount, int reTryCount) {
    }

    /**
     * Sends the readings collected in heartData as one heart upload, reusing the parameter and map
     * built by the BLE callback that queued it.
     */
    public class HeartUploadTask implements Runnable {

        /**
         * Captured from the callback, so the batch carries that reading's device_sn and device_no.
         */
        NetPostParameter params;
        HashMap<String, Object> paramsMap;

        public HeartUploadTask(NetPostParameter params, HashMap<String, Object> paramsMap) {
            this.params = params;
            this.paramsMap = paramsMap;
        }

        @Override
        public void run() {

            // The tag and URL are set here, not in the callback, because the heart branch there
            // leaves the parameter unset.
            params.setTag(10022);
            params.setUrl(ApiUrls.UPLOAD_HEART_URL);

            // The map holds a reference to the current array. Replacing the field afterwards
            // leaves that array unchanged for the request.
            paramsMap.put("heart", heartData);

            params.setParams(paramsMap);

            // An empty batch sends nothing and keeps the array, but the throttle time was already
            // recorded when the task was queued.
            if (heartData.length() == 0) {
                return;
            }

            Log.e(tag, "心跳数据上传");
            ApiClient.getInstance().requestUploadData(params, null);

            // A new array starts the next batch. Readings appended before this point travel with
            // the upload just sent.
            heartData = new JSONArray();
        }
    }
}
