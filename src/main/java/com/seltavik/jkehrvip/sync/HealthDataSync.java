/*
 * Syncs health readings from the cn.jalvovio SDK to this app's server, by two routes.
 * fetchAllNewData asks the SDK's cloud API for the last 90 days of every data type, then walks the
 * user's bound devices and asks again, type by type, for each device. fetchBleNewData connects to
 * one Bluetooth device and handles each reading as it arrives. Both routes turn each SDK bean into
 * a key/value record and pass a list of records to an upload method, which posts it to one
 * endpoint per type. The listener and the deviceSn/deviceNo fields are shared by every pending
 * callback, so a new fetch call changes what earlier callbacks see.
 */
package com.seltavik.jkehrvip.sync;

import android.app.Activity;
import android.util.Log;

import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.listeners.MiaoUserDeviceListListener;
import cn.jalvovio.lib.model.BindDeviceBean;
import cn.jalvovio.lib.model.BindDeviceListBean;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.FetalHeartBean;
import cn.jalvovio.lib.model.HeartBean;
import cn.jalvovio.lib.model.SleepBean;
import cn.jalvovio.lib.model.SlimmingBean;
import cn.jalvovio.lib.model.Spo2Bean;
import cn.jalvovio.lib.model.SportBean;
import cn.jalvovio.lib.model.TemperatureBean;
import cn.jalvovio.lib.model.UrinalysisBean;

import com.seltavik.jkehrvip.api.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.sync.callback.FetchCallback;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pulls health readings through the cn.jalvovio SDK, either from the cloud API or from a Bluetooth
 * device, converts each reading into a key/value record and posts the records to this app's
 * server, one endpoint per data type.
 */
public class HealthDataSync {

    /**
     * Tag for every Log call in the class, so one logcat filter shows BLE responses and every
     * upload result.
     */
    private String logTag = "MIAO_FETCH_UPLOAD";
    /**
     * Progress sink for the most recent fetch call. Each fetch method replaces it, and the SDK
     * callbacks read the field when they fire rather than capturing it, so responses still pending
     * from an earlier fetch report to the newer listener. It may be null; every use is guarded.
     */
    private FetchCallback listener;
    /**
     * deviceNo and deviceSn are the device filter that fetchDeviceData passes to the SDK.
     * getBindDevicesList sets them once per bound device, and fetchDeviceData(DATA_ALL) resets
     * both to "". They are read when fetchApiDeviceData is called, so the pair in effect at that
     * moment is the one sent with each request.
     */
    private String deviceNo;
    private String deviceSn;

    public HealthDataSync() {
    }

    /**
     * 拉取所有新数据
     */
    public void fetchAllNewData(FetchCallback listener) {
        // The listener is stored before anything else so that onStart fires even when the SDK
        // manager turns out to be null and no fetch happens.
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onStart();
        }
        // This is called first because DATA_ALL clears deviceSn and deviceNo before sending them,
        // so this request goes out with both empty. It does not wait for a response before the
        // device-list call below.
        fetchDeviceData(DataTypeEnum.DATA_ALL);
        // Runs in parallel with the request above. Once the bound-device list arrives, it sends
        // ten typed requests for each device. Two bound devices therefore mean 1 + 2 × 10 = 21 API
        // requests in total.
        getBindDevicesList();
    }

    /**
     * 蓝牙设备拉取新数据
     */
    public void fetchBleNewData(Activity activity,
                                String deviceMac,
                                String productId,
                                String deviceModel,
                                HashMap blMap,
                                FetchCallback listener) {
        // Stored before the manager check, so a missing SDK manager still produces onStart but no
        // later success or failure call.
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onStart();
        }
        // Without the SDK manager there is nothing to connect to, so the method returns silently
        // and the listener gets no further callback.
        if (MiaoApplication.getMiaoHealthManager() == null) {
            return;
        }
        // Each reading the device reports comes back through onBleDataResponse as a single bean.
        // Connection progress comes through onBleStatusChange. Both are turned into listener
        // messages.
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect(deviceMac, productId, deviceModel, blMap,
                0,
                activity, null, new MiaoConnectBleListener() {
                    @Override
                    public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataTypeEnum, T bleDataBean) {
                        // Logs every incoming reading, including types that no branch below
                        // handles.
                        Log.i(logTag, "onBleDataResponse===" + dataTypeEnum + "    bleDataBean===" + bleDataBean);
                        // Success is reported as soon as any bean arrives, before its type is
                        // checked and before the upload result is known. An upload failure later
                        // on only shows up in the log.
                        if (HealthDataSync.this.listener != null) {
                            HealthDataSync.this.listener.onSuccess("同步成功");
                        }
                        // Picks the branch by the enum value, not by the runtime class of the
                        // bean. Each cast therefore needs the bean class that matches the enum
                        // value; a mismatch throws ClassCastException in the callback. Types with
                        // no branch are only logged.
                        if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
                            //血糖
                            BloodGlucoseBean bloodGlucoseBean = (BloodGlucoseBean) bleDataBean;
                            if (bloodGlucoseBean != null) {
                                // The upload methods take a list, so a single Bluetooth reading is
                                // sent as a one-element list. The server payload has the same
                                // shape as on the API path.
                                List<Map<String, Object>> list = new ArrayList<>();
                                Map<String, Object> map = new HashMap<>();
                                map.put("createTime", bloodGlucoseBean.getMeasure_time());
                                map.put("dataSource", bloodGlucoseBean.getData_source());
                                map.put("range", bloodGlucoseBean.getGlucose_value());
                                //判断是否饭前
                                int part_of_day = bloodGlucoseBean.getPart_of_day();
                                // Only the odd values 1, 3, 5 and 7 give ate = 0. Every other
                                // value gives ate = 1, including 0, the even values, negatives and
                                // anything above 7. For example, part_of_day 3 gives ate 0, and 4
                                // or 9 give ate 1.
                                if (part_of_day == 1
                                        || part_of_day == 3
                                        || part_of_day == 5
                                        || part_of_day == 7) {
                                    //饭前
                                    map.put("ate", 0);
                                } else {
                                    //饭后
                                    map.put("ate", 1);
                                }
                                // Every record built in this class carries sourceType 1, on both
                                // the Bluetooth and the API path.
                                map.put("sourceType", 1);
                                list.add(map);
                                uploadBloodGlucose(list);
                            }
                        } else if (dataTypeEnum == DataTypeEnum.DATA_TEMPERATURE) {
                            //体温
                            TemperatureBean temperatureBean = (TemperatureBean) bleDataBean;
                            if (temperatureBean != null) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                Map<String, Object> map = new HashMap<>();
                                map.put("createTime", temperatureBean.getMeasure_time());
                                map.put("dataSource", temperatureBean.getData_source());
                                map.put("sourceType", 1);
                                map.put("temperature", temperatureBean.getTemperature());
                                list.add(map);
                                uploadTemperature(list);
                            }
                        } else if (dataTypeEnum == DataTypeEnum.DATA_SLIMMING) {
                            //减肥
                            SlimmingBean slimmingBean = (SlimmingBean) bleDataBean;
                            if (slimmingBean != null) {
                                // One slimming reading feeds two endpoints. The weight record and
                                // the body-fat record share createTime, dataSource and sourceType,
                                // so the server can match them by time.
                                List<Map<String, Object>> weightList = new ArrayList<>();
                                Map<String, Object> weightMap = new HashMap<>();
                                weightMap.put("weight", slimmingBean.getWeight());
                                weightMap.put("createTime", slimmingBean.getMeasure_time());
                                weightMap.put("dataSource", slimmingBean.getData_source());
                                weightMap.put("sourceType", 1);
                                weightList.add(weightMap);

                                List<Map<String, Object>> bodyFatList = new ArrayList<>();
                                Map<String, Object> bodyFatMap = new HashMap<>();
                                bodyFatMap.put("createTime", slimmingBean.getMeasure_time());
                                bodyFatMap.put("dataSource", slimmingBean.getData_source());
                                bodyFatMap.put("sourceType", 1);
                                bodyFatMap.put("bmi", slimmingBean.getBmi());
                                bodyFatMap.put("boneMass", slimmingBean.getBone_mass());
                                bodyFatMap.put("metabolism", slimmingBean.getMetabolism());
                                bodyFatMap.put("moisture", slimmingBean.getMoisture());
                                bodyFatMap.put("muscle", slimmingBean.getMuscle());
                                bodyFatMap.put("rate", slimmingBean.getFat_ratio());
                                bodyFatList.add(bodyFatMap);
                                // Two independent posts with no ordering between their results.
                                // One can succeed while the other fails, and each outcome is only
                                // logged.
                                uploadWeight(weightList);
                                uploadBodyFat(bodyFatList);
                            }
                        } else if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_PRESSURE) {
                            //血压
                            BloodPressureBean bloodPressureBean = (BloodPressureBean) bleDataBean;
                            if (bloodPressureBean != null) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                Map<String, Object> map = new HashMap<>();
                                map.put("createTime", bloodPressureBean.getMeasure_time());
                                map.put("dataSource", bloodPressureBean.getData_source());
                                map.put("sourceType", 1);
                                map.put("highPressure", bloodPressureBean.getHigh_press());
                                map.put("lowPressure", bloodPressureBean.getLow_press());
                                list.add(map);
                                uploadBloodPressure(list);
                            }
                        } else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP) {
                            //睡眠
                            SleepBean sleepBean = (SleepBean) bleDataBean;
                            if (sleepBean != null) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                Map<String, Object> map = new HashMap<>();
                                map.put("createTime", sleepBean.getMeasure_time());
                                map.put("dataSource", sleepBean.getData_source());
                                map.put("sourceType", 1);
                                map.put("deepTime", sleepBean.getDeep_time());
                                map.put("duration", sleepBean.getDuration());
                                map.put("effectDuration", sleepBean.getEffect_duration());
                                map.put("lightTime", sleepBean.getLight_time());
                                list.add(map);
                                uploadSleep(list);
                            }
                        } else if (dataTypeEnum == DataTypeEnum.DATA_SPORT) {
                            //运动
                            SportBean sportBean = (SportBean) bleDataBean;
                            if (sportBean != null) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                Map<String, Object> map = new HashMap<>();
                                map.put("calories", sportBean.getCalories());
                                map.put("createTime", sportBean.getMeasure_time());
                                map.put("dataSource", sportBean.getData_source());
                                map.put("distance", sportBean.getDistance());
                                map.put("sourceType", 1);
                                map.put("steps", sportBean.getSteps());
                                list.add(map);
                                uploadSportData(list);
                            }
                        } else if (dataTypeEnum == DataTypeEnum.DATA_HEART) {
                            //心率
                            HeartBean heartBean = (HeartBean) bleDataBean;
                            if (heartBean != null) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                Map<String, Object> map = new HashMap<>();
                                map.put("createTime", heartBean.getMeasure_time());
                                map.put("dataSource", heartBean.getData_source());
                                map.put("sourceType", 1);
                                map.put("times", heartBean.getHeart_rate());
                                list.add(map);
                                uploadHeartRate(list);
                            }
                        } else if (dataTypeEnum == DataTypeEnum.DATA_SPO2) {
                            //血氧
                            Spo2Bean bloodOxygenBean = (Spo2Bean) bleDataBean;
                            if (bloodOxygenBean != null) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                Map<String, Object> map = new HashMap<>();
                                map.put("bloodOxygen", bloodOxygenBean.getBlood_oxygen());
                                map.put("heartRate", bloodOxygenBean.getHeart_rate());
                                map.put("createTime", bloodOxygenBean.getMeasure_time());
                                map.put("dataSource", bloodOxygenBean.getData_source());
                                map.put("sourceType", 1);
                                list.add(map);
                                uploadBloodOxygen(list);
                            }
                        } else if (dataTypeEnum == DataTypeEnum.DATA_URINALYSIS) {
                            //尿检
                            UrinalysisBean urinalysisBean = (UrinalysisBean) bleDataBean;
                            if (urinalysisBean != null) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                Map<String, Object> map = new HashMap<>();
                                map.put("acr", urinalysisBean.getAcr());
                                map.put("bld", urinalysisBean.getBld());
                                map.put("cr", urinalysisBean.getCr());
                                map.put("ma", urinalysisBean.getMa());
                                map.put("ph", urinalysisBean.getPh());
                                map.put("pro", urinalysisBean.getPro());
                                map.put("sg", urinalysisBean.getSg());
                                map.put("createTime", urinalysisBean.getMeasure_time());
                                map.put("dataSource", urinalysisBean.getData_source());
                                map.put("sourceType", 1);
                                list.add(map);
                                uploadUrinalysis(list);
                            }
                        } else if (dataTypeEnum == DataTypeEnum.DATA_FETAL_HR) {
                            //胎心
                            FetalHeartBean fetalHeartBean = (FetalHeartBean) bleDataBean;
                            if (fetalHeartBean != null) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                Map<String, Object> map = new HashMap<>();
                                map.put("heart_rate", fetalHeartBean.getHeart_rate());
                                map.put("createTime", fetalHeartBean.getMeasure_time());
                                map.put("dataSource", fetalHeartBean.getData_source());
                                map.put("sourceType", 1);
                                list.add(map);
                                uploadFetalHeart(list);
                            }
                        }
                    }

                    // A data error from the device is ignored, so the listener hears nothing and
                    // no upload happens.
                    @Override
                    public void onBleDataErr() {
                    }

                    @Override
                    public void onBleStatusChange(int statusCode, String msg) {
                        // Status changes without a listener are dropped before any status check.
                        if (HealthDataSync.this.listener == null) {
                            return;
                        }
                        // Status 1 and status 2 are both reported through onSuccess, as connected
                        // and sync started. Every other code, including 0 and negative values,
                        // goes to onFailure with the connection-failed text.
                        if (statusCode == 1) {
                            HealthDataSync.this.listener.onSuccess("连接成功...");
                        } else if (statusCode == 2) {
                            HealthDataSync.this.listener.onSuccess("开始同步...");
                        } else {
                            HealthDataSync.this.listener.onFailure("连接失败");
                        }
                    }

                    // Device messages are accepted and ignored.
                    @Override
                    public void onBleDeviceMsg(int tag, Object msg) {
                    }
                });
    }

    /**
     * 拉取设备数据
     */
    private void fetchDeviceData(DataTypeEnum dataTypeEnum) {
        if (MiaoApplication.getMiaoHealthManager() == null) {
            return;
        }
        // The query window ends now and starts 90 days earlier. Every call recomputes it, so each
        // typed request sent for each device uses its own current time.
        long endTime = DateUtils.getCurrentTime();
        // The L suffix makes the whole product long arithmetic. 1000 × 24 × 60 × 60 × 90 =
        // 7,776,000,000, which is 90 days counted in milliseconds. In int arithmetic it would
        // overflow past 2,147,483,647 and produce a wrong start time.
        long startTime = endTime - 1000L * 24 * 60 * 60 * 90;
        // Only the all-types request resets the device filter. The typed requests from
        // fetchAllDataTypes keep whatever getBindDevicesList last stored.
        if (dataTypeEnum == DataTypeEnum.DATA_ALL) {
            //拉取所有数据，清空设备sn和设备no
            deviceSn = "";
            deviceNo = "";
        }
        // deviceSn and deviceNo are read here, at call time. A later change to the fields does not
        // alter a request already handed to the SDK.
        MiaoApplication.getMiaoHealthManager().fetchApiDeviceData(deviceSn, deviceNo, startTime, endTime,
                dataTypeEnum, new MiaoQueryApiDataListener() {
                    // This listener is created once per request, and any number of its responses
                    // may arrive. Each response is handled on its own by the branches below.
                    @Override
                    public <T extends DataBean> void onApiDataResponse(DataTypeEnum typeEnum, ArrayList<T> dataBeanList) {
                        // The branch is chosen by the type carried in the response, not by the
                        // type requested. A DATA_ALL request is therefore split into per-type
                        // uploads by the response types it returns. An empty or null list skips
                        // the upload for that type.
                        if (typeEnum == DataTypeEnum.DATA_SPORT) {
                            //运动
                            if (!CollectionUtils.isEmpty(dataBeanList)) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                // Builds one record per bean, in the same order as the response.
                                // Every element must be the bean class for typeEnum, or the cast
                                // throws partway through the list and nothing from that response
                                // is uploaded.
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    Map<String, Object> map = new HashMap<>();
                                    SportBean sportBean = (SportBean) dataBeanList.get(i);
                                    map.put("calories", sportBean.getCalories());
                                    map.put("createTime", sportBean.getMeasure_time());
                                    map.put("dataSource", sportBean.getData_source());
                                    map.put("distance", sportBean.getDistance());
                                    map.put("sourceType", 1);
                                    map.put("steps", sportBean.getSteps());
                                    list.add(map);
                                }
                                uploadSportData(list);
                            }
                        } else if (typeEnum == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
                            //血糖
                            if (!CollectionUtils.isEmpty(dataBeanList)) {

                                List<Map<String, Object>> list = new ArrayList<>();
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    BloodGlucoseBean BloodGlucoseBean = (BloodGlucoseBean) dataBeanList.get(i);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("createTime", BloodGlucoseBean.getMeasure_time());
                                    map.put("dataSource", BloodGlucoseBean.getData_source());
                                    map.put("range", BloodGlucoseBean.getGlucose_value());
                                    //判断是否饭前
                                    int part_of_day = BloodGlucoseBean.getPart_of_day();
                                    // The same mapping as on the Bluetooth path. Only 1, 3, 5 and
                                    // 7 map to ate 0; for example, a list with part_of_day values
                                    // 1, 2, 7 yields ate values 0, 1, 0.
                                    if (part_of_day == 1
                                            || part_of_day == 3
                                            || part_of_day == 5
                                            || part_of_day == 7) {
                                        //饭前
                                        map.put("ate", 0);
                                    } else {
                                        //饭后
                                        map.put("ate", 1);
                                    }
                                    map.put("sourceType", 1);
                                    list.add(map);
                                }
                                uploadBloodGlucose(list);
                            }
                        } else if (typeEnum == DataTypeEnum.DATA_BLOOD_PRESSURE) {
                            //血压
                            if (!CollectionUtils.isEmpty(dataBeanList)) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    BloodPressureBean bloodPressureBean = (BloodPressureBean) dataBeanList.get(i);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("createTime", bloodPressureBean.getMeasure_time());
                                    map.put("dataSource", bloodPressureBean.getData_source());
                                    map.put("sourceType", 1);
                                    map.put("highPressure", bloodPressureBean.getHigh_press());
                                    map.put("lowPressure", bloodPressureBean.getLow_press());
                                    list.add(map);
                                }
                                uploadBloodPressure(list);
                            }
                        } else if (typeEnum == DataTypeEnum.DATA_SLEEP) {
                            //睡眠
                            if (!CollectionUtils.isEmpty(dataBeanList)) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    SleepBean sleepBean = (SleepBean) dataBeanList.get(i);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("createTime", sleepBean.getMeasure_time());
                                    map.put("dataSource", sleepBean.getData_source());
                                    map.put("sourceType", 1);
                                    map.put("deepTime", sleepBean.getDeep_time());
                                    map.put("duration", sleepBean.getDuration());
                                    map.put("effectDuration", sleepBean.getEffect_duration());
                                    map.put("lightTime", sleepBean.getLight_time());
                                    list.add(map);
                                }
                                uploadSleep(list);
                            }
                        } else if (typeEnum == DataTypeEnum.DATA_HEART) {
                            //心率
                            List<Map<String, Object>> list = new ArrayList<>();
                            if (!CollectionUtils.isEmpty(dataBeanList)) {
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    HeartBean heartBean = (HeartBean) dataBeanList.get(i);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("createTime", heartBean.getMeasure_time());
                                    map.put("dataSource", heartBean.getData_source());
                                    map.put("sourceType", 1);
                                    map.put("times", heartBean.getHeart_rate());
                                    list.add(map);
                                }
                                uploadHeartRate(list);
                            }
                        } else if (typeEnum == DataTypeEnum.DATA_TEMPERATURE) {
                            //体温
                            List<Map<String, Object>> list = new ArrayList<>();
                            if (!CollectionUtils.isEmpty(dataBeanList)) {
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    TemperatureBean TemperatureBean = (TemperatureBean) dataBeanList.get(i);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("createTime", TemperatureBean.getMeasure_time());
                                    map.put("dataSource", TemperatureBean.getData_source());
                                    map.put("sourceType", 1);
                                    map.put("temperature", TemperatureBean.getTemperature());
                                    list.add(map);
                                }
                                uploadTemperature(list);
                            }
                        } else if (typeEnum == DataTypeEnum.DATA_SLIMMING) {
                            //减肥
                            if (!CollectionUtils.isEmpty(dataBeanList)) {
                                // Two lists filled side by side, one entry each per bean. For
                                // three slimming beans, both lists hold three records and entry i
                                // of each comes from the same reading.
                                List<Map<String, Object>> weightlist = new ArrayList<>();
                                List<Map<String, Object>> bodyfatlist = new ArrayList<>();
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    SlimmingBean SlimmingBean = (SlimmingBean) dataBeanList.get(i);

                                    Map<String, Object> weightmap = new HashMap<>();
                                    weightmap.put("weight", SlimmingBean.getWeight());
                                    weightmap.put("createTime", SlimmingBean.getMeasure_time());
                                    weightmap.put("dataSource", SlimmingBean.getData_source());
                                    weightmap.put("sourceType", 1);
                                    weightlist.add(weightmap);

                                    Map<String, Object> bodyfatmap = new HashMap<>();
                                    bodyfatmap.put("createTime", SlimmingBean.getMeasure_time());
                                    bodyfatmap.put("dataSource", SlimmingBean.getData_source());
                                    bodyfatmap.put("sourceType", 1);
                                    bodyfatmap.put("bmi", SlimmingBean.getBmi());
                                    bodyfatmap.put("boneMass", SlimmingBean.getBone_mass());
                                    bodyfatmap.put("metabolism", SlimmingBean.getMetabolism());
                                    bodyfatmap.put("moisture", SlimmingBean.getMoisture());
                                    bodyfatmap.put("muscle", SlimmingBean.getMuscle());
                                    bodyfatmap.put("rate", SlimmingBean.getFat_ratio());
                                    bodyfatlist.add(bodyfatmap);

                                }
                                // Two separate posts. The server receives weights and body-fat
                                // values in different requests, with no link beyond shared
                                // createTime and dataSource values.
                                uploadWeight(weightlist);
                                uploadBodyFat(bodyfatlist);
                            }
                        } else if (typeEnum == DataTypeEnum.DATA_SPO2) {
                            //血氧
                            if (!CollectionUtils.isEmpty(dataBeanList)) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    Spo2Bean bloodOxygenBean = (Spo2Bean) dataBeanList.get(i);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("bloodOxygen", bloodOxygenBean.getBlood_oxygen());
                                    map.put("heartRate", bloodOxygenBean.getHeart_rate());
                                    map.put("createTime", bloodOxygenBean.getMeasure_time());
                                    map.put("dataSource", bloodOxygenBean.getData_source());
                                    map.put("sourceType", 1);
                                    list.add(map);
                                }
                                uploadBloodOxygen(list);
                            }
                        } else if (typeEnum == DataTypeEnum.DATA_URINALYSIS) {
                            //尿检
                            if (!CollectionUtils.isEmpty(dataBeanList)) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    UrinalysisBean bloodOxygenBean = (UrinalysisBean) dataBeanList.get(i);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("acr", bloodOxygenBean.getAcr());
                                    map.put("bld", bloodOxygenBean.getBld());
                                    map.put("cr", bloodOxygenBean.getCr());
                                    map.put("ma", bloodOxygenBean.getMa());
                                    map.put("ph", bloodOxygenBean.getPh());
                                    map.put("pro", bloodOxygenBean.getPro());
                                    map.put("sg", bloodOxygenBean.getSg());
                                    map.put("createTime", bloodOxygenBean.getMeasure_time());
                                    map.put("dataSource", bloodOxygenBean.getData_source());
                                    map.put("sourceType", 1);
                                    list.add(map);
                                }
                                uploadUrinalysis(list);
                            }
                        } else if (typeEnum == DataTypeEnum.DATA_FETAL_HR) {
                            //胎心
                            if (!CollectionUtils.isEmpty(dataBeanList)) {
                                List<Map<String, Object>> list = new ArrayList<>();
                                for (int i = 0; i < dataBeanList.size(); i++) {
                                    FetalHeartBean fetalHeartBean = (FetalHeartBean) dataBeanList.get(i);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("heart_rate", fetalHeartBean.getHeart_rate());
                                    map.put("createTime", fetalHeartBean.getMeasure_time());
                                    map.put("dataSource", fetalHeartBean.getData_source());
                                    map.put("sourceType", 1);
                                    list.add(map);
                                }
                                uploadFetalHeart(list);
                            }
                        }
                        // Runs after every response, whatever its type and even when nothing was
                        // uploaded. One fetchAllNewData call with bound devices can therefore
                        // produce many success messages, and each one comes before the uploads it
                        // started have finished.
                        if (listener != null) {
                            listener.onSuccess("同步数据成功");
                        }
                    }

                    // API errors are reported to the listener through onFailure.
                    @Override
                    public void onError(int code, String msg) {
                        // API errors reach the listener as onFailure with the SDK's message. The
                        // request's other responses and any parallel requests carry on and may
                        // still report success.
                        if (listener != null) {
                            listener.onFailure(msg);
                        }
                    }
                });
    }

    /**
     * 获取绑定设备的列表
     */
    public void getBindDevicesList() {
        // Without the SDK manager, no device list is requested and the typed per-device fetches
        // never start.
        if (MiaoApplication.getMiaoHealthManager() == null) {
            return;
        }
        // The device list is requested asynchronously. All per-device fetching happens inside this
        // callback, so it starts only after the list arrives.
        MiaoApplication.getMiaoHealthManager().fetchUserDeviceList(null, 1, new MiaoUserDeviceListListener() {
            @Override
            public void onUserDeviceListResponse(BindDeviceListBean bindDeviceListBean) {
                //已绑定设备
                if (bindDeviceListBean != null) {
                    ArrayList<BindDeviceBean> bindDeviceList = bindDeviceListBean.getData();
                    // A null bean or an empty list leaves deviceSn and deviceNo as they were, and
                    // no typed fetch is sent.
                    if (!CollectionUtils.isEmpty(bindDeviceList)) {
                        // The loop overwrites the shared fields for each device in turn. This
                        // works because fetchAllDataTypes passes them to the SDK synchronously
                        // before the next iteration changes them.
                        for (int i = 0; i < bindDeviceList.size(); i++) {
                            // Both fields must be set before fetchAllDataTypes runs, because
                            // fetchDeviceData reads them when it builds each request. Moving these
                            // lines after the call would send each device's requests with the
                            // previous device's identifiers.
                            deviceSn = bindDeviceList.get(i).getDevice_sn();
                            deviceNo = bindDeviceList.get(i).getDevice_no();
                            // Sends ten typed requests for this device, each with its own fresh
                            // 90-day window.
                            fetchAllDataTypes();
                        }
                    }
                }
            }

            // Device-list errors are dropped. The listener is not told, and only the DATA_ALL
            // request from fetchAllNewData runs.
            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * Calls fetchDeviceData once for each of the ten types that onApiDataResponse has a branch
     * for. None of them is DATA_ALL, so the deviceSn and deviceNo set by the caller are kept and
     * sent with every request.
     */
    private void fetchAllDataTypes(){
        fetchDeviceData(DataTypeEnum.DATA_SPORT);
        fetchDeviceData(DataTypeEnum.DATA_BLOOD_GLUCOSE);
        fetchDeviceData(DataTypeEnum.DATA_BLOOD_PRESSURE);
        fetchDeviceData(DataTypeEnum.DATA_SLEEP);
        fetchDeviceData(DataTypeEnum.DATA_HEART);
        fetchDeviceData(DataTypeEnum.DATA_TEMPERATURE);
        fetchDeviceData(DataTypeEnum.DATA_SLIMMING);
        fetchDeviceData(DataTypeEnum.DATA_SPO2);
        fetchDeviceData(DataTypeEnum.DATA_URINALYSIS);
        fetchDeviceData(DataTypeEnum.DATA_FETAL_HR);
    }

    /**
     * 上传步数数据
     */
    private void uploadSportData(List<Map<String, Object>> list) {
        // Every upload body has the same shape: a single key "list" holding the record maps. Only
        // the endpoint and the log text differ between upload methods.
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);
        // Posted with the app's auth token through the shared HttpClient. The callback runs later
        // and only logs, so the caller and the FetchCallback never learn the result.
        HttpClient.getInstance().httpPostWithToken(ApiUrls.UPLOAD_SPORT, map, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                // Success is logged only when a response object came back. A null response on
                // either callback produces no log line at all.
                if (data != null) {
                    Log.e(logTag, "上传运动成功");
                }
            }

            // Failures are only logged at error level, like successes. The records are not kept or
            // retried, so a failed upload loses them unless a later fetch returns them again.
            @Override
            public void onFailure(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传运动失败");
                }
            }
        });
    }

    /**
     * 上传血糖数据
     */
    private void uploadBloodGlucose(List<Map<String, Object>> list) {
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);
        // Blood-glucose records carry the derived ate flag along with the raw glucose value under
        // the key "range".
        HttpClient.getInstance().httpPostWithToken(ApiUrls.UPLOAD_BLOOD_GLUCOSE, map, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传血糖成功");
                }
            }

            @Override
            public void onFailure(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传血糖失败");
                }
            }
        });
    }

    /**
     * 上传血压数据
     */
    private void uploadBloodPressure(List<Map<String, Object>> list) {
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);
        // Each record holds the high and low readings from one measurement, under the keys
        // highPressure and lowPressure.
        HttpClient.getInstance().httpPostWithToken(ApiUrls.UPLOAD_BLOOD_PRESSURE, map, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传血压成功");
                }
            }

            @Override
            public void onFailure(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传血压失败");
                }
            }
        });
    }

    /**
     * 上传睡眠数据
     */
    private void uploadSleep(List<Map<String, Object>> list) {
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);
        // Sleep records carry the deep, light, total and effective durations exactly as the bean
        // reports them, with no unit conversion.
        HttpClient.getInstance().httpPostWithToken(ApiUrls.UPLOAD_SLEEP, map, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传睡眠成功");
                }
            }

            @Override
            public void onFailure(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传睡眠失败");
                }
            }
        });
    }

    /**
     * 上传心率数据
     */
    private void uploadHeartRate(List<Map<String, Object>> list) {
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);
        // The heart-rate value is sent under the key "times".
        HttpClient.getInstance().httpPostWithToken(ApiUrls.UPLOAD_HEART_RATE, map, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传心率成功");
                }
            }

            @Override
            public void onFailure(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传心率失败");
                }
            }
        });
    }

    /**
     * 上传体重数据
     */
    private void uploadWeight(List<Map<String, Object>> list) {
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);
        // The fully qualified BaseResponse here is the same class as the imported one, so this
        // callback behaves like those of the other upload methods.
        HttpClient.getInstance().httpPostWithToken(ApiUrls.UPLOAD_WEIGHT, map, new HttpCallback<com.seltavik.jkehrvip.http.BaseResponse>() {
            @Override
            public void onSuccess(com.seltavik.jkehrvip.http.BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传体重成功");
                }
            }

            @Override
            public void onFailure(com.seltavik.jkehrvip.http.BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传体重失败");
                }
            }
        });
    }


    /**
     * 上传体脂数据
     */
    private void uploadBodyFat(List<Map<String, Object>> list) {
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);
        // Receives the body-composition half of each slimming reading. uploadWeight carries the
        // weight half.
        HttpClient.getInstance().httpPostWithToken(ApiUrls.UPLOAD_BODY_FAT, map, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传体脂成功");
                }
            }

            @Override
            public void onFailure(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传体脂失败");
                }
            }
        });
    }


    /**
     * 上传体温数据
     */
    private void uploadTemperature(List<Map<String, Object>> list) {
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);
        // Temperature records are posted as the bean reports them, with no range check or unit
        // conversion.
        HttpClient.getInstance().httpPostWithToken(ApiUrls.UPLOAD_TEMPERATURE, map, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传体温成功");
                }
            }

            @Override
            public void onFailure(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传体温失败");
                }
            }
        });
    }

    /**
     * 上传血氧数据
     */
    private void uploadBloodOxygen(List<Map<String, Object>> list) {
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);
        // Blood-oxygen records also carry the heart rate the same reading reports, under the key
        // heartRate.
        HttpClient.getInstance().httpPostWithToken(ApiUrls.UPLOAD_BLOOD_OXYGEN, map, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传血氧成功");
                }
            }

            @Override
            public void onFailure(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传血氧失败");
                }
            }
        });
    }

    /**
     * 上传尿检数据
     */
    private void uploadUrinalysis(List<Map<String, Object>> list) {
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);
        // Urinalysis records forward seven test values from the bean under short keys, with no
        // validation.
        HttpClient.getInstance().httpPostWithToken(ApiUrls.UPLOAD_URINALYSIS, map, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传尿检成功");
                }
            }

            @Override
            public void onFailure(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传尿检失败");
                }
            }
        });
    }

    /**
     * 上传胎心数据
     */
    private void uploadFetalHeart(List<Map<String, Object>> list) {
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);
        // Unlike the other types, fetal heart records use the snake_case key "heart_rate" for
        // their rate value.
        HttpClient.getInstance().httpPostWithToken(ApiUrls.UPLOAD_FETAL_HEART, map, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传胎心成功");
                }
            }

            @Override
            public void onFailure(BaseResponse data) {
                if (data != null) {
                    Log.e(logTag, "上传胎心失败");
                }
            }
        });
    }


}
