package com.garmetor.wristband.command;

import com.garmetor.wristband.bean.EcgData;
import com.garmetor.wristband.bean.HeartRateSample;
import com.garmetor.wristband.bean.SleepRecord;
import com.garmetor.wristband.bean.SyncConfig;
import com.garmetor.wristband.bean.TodayTotal;
import com.garmetor.wristband.bean.WristbandAlarm;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.bean.config.NotificationConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Callbacks for replies and events from the wristband. Implementers must supply every method,
 * since the interface declares no defaults.
 */
public interface PerformerListener {

    /**
     * SOURCE retention discards EventMarker at compilation, so nothing at runtime checks that an
     * int where it is applied is one of the EVENT_CODE values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface EventMarker {
    }

    /**
     * HEALTHY_TYPE values 0 to 3 overlap EVENT_CODE_0 to EVENT_CODE_3 numerically, so a bare int
     * cannot tell which set it came from.
     */
    int HEALTHY_TYPE_0 = 0;
    int HEALTHY_TYPE_1 = 1;
    int HEALTHY_TYPE_2 = 2;
    int HEALTHY_TYPE_3 = 3;

    /**
     * EVENT_CODE values run 0 to 23 without gaps. They are compile-time constants inlined into
     * callers, so changing one needs a rebuild of every user.
     */
    int EVENT_CODE_0 = 0;
    int EVENT_CODE_1 = 1;
    int EVENT_CODE_2 = 2;
    int EVENT_CODE_3 = 3;
    int EVENT_CODE_4 = 4;
    int EVENT_CODE_5 = 5;
    int EVENT_CODE_6 = 6;
    int EVENT_CODE_7 = 7;
    int EVENT_CODE_8 = 8;
    int EVENT_CODE_9 = 9;
    int EVENT_CODE_10 = 10;
    int EVENT_CODE_11 = 11;
    int EVENT_CODE_12 = 12;
    int EVENT_CODE_13 = 13;
    int EVENT_CODE_14 = 14;
    int EVENT_CODE_15 = 15;
    int EVENT_CODE_16 = 16;
    int EVENT_CODE_17 = 17;
    int EVENT_CODE_18 = 18;
    int EVENT_CODE_19 = 19;
    int EVENT_CODE_20 = 20;
    int EVENT_CODE_21 = 21;
    int EVENT_CODE_22 = 22;
    int EVENT_CODE_23 = 23;

    /**
     * CallbackMarker also has SOURCE retention and leaves no trace in class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CallbackMarker {
    }

    /**
     * 作用 回调被执行的事件
     *
     * @param result_isOne 是否成功
     * @param eventCode    事件代号
     */
    void onCommandSend(boolean result_isOne, @EventMarker int eventCode);

    /**
     * 功能 响应手环的版本请求
     *
     * @param config 手环版本信息
     */
    void onResponseWristbandVersion(SyncConfig config);

    /**
     * 作用 同步手环数据开始
     */
    void onSyncDataStart(int maxPacket);

    /**
     * 作用 同步手环数据-今日总量 数据
     * @param todayTotal 今日总量
     */
    void onSyncDataTodayTotalData(TodayTotal todayTotal);

    /**
     * 作用 同步手环数据-心率 数据
     *
     * @param heartRateSamples 心率详情信息
     */
    void onSyncDataResult(List<HeartRateSample> heartRateSamples);

    /**
     * 作用 同步手环数据-睡眠明细 数据
     *
     * @param sleepRecords 睡眠详情信息
     */
    void onSyncDataSleepTotalData(List<SleepRecord> sleepRecords);

    /**
     * 作用 同步手环数据-心电数据 数据
     *
     * @param ecgData 心电详情信息
     */
    void onSyncDataEcgResult(List<EcgData> ecgData);

    /**
     * 作用 同步手环数据完毕
     *
     * @param result_isOne 是否成功
     */
    void onSyncDataEnd(boolean result_isOne);

    /**
     * 作用 响应手环的电量信息和充电状态
     *
     * @param batteryPercentage 电量百分比
     * @param chargeStatus      手环的充电状态
     */
    void onResponseBattery(int batteryPercentage, int chargeStatus);

    /**
     * 作用 通知客户查找手机
     */
    void onFindPhone();

    /**
     * 作用 APP摇一摇拍照
     */
    void onCameraTakePhoto();

    /**
     * 作用 拒绝接听电话
     */
    void onHungUpPhone();

    /**
     * 作用 响应闹钟列表
     *
     * @param alarmList 闹钟列表
     */
    void onResponseAlarmList(List<WristbandAlarm> alarmList);

    /**
     * 作用 响应进入OTA的资格情况
     *
     * @param isOne 是否允许进入
     */
    void onResponseEnterOTA(boolean isOne, int value);

    /**
     * 作用 提供手环配置
     *
     * @param deviceInfo 手环配置
     */
    void onResponseWristbandConfig(WristbandConfig deviceInfo);

    /**
     * 作用 打开传感器返回事件
     */
    void onOpenGSensor(boolean result_isOne);

    /**
     * 作用 关闭传感器返回事件
     */
    void onCloseGSensor();

    /**
     * 作用 返回传感器结果
     *
     * @param sensorData 传感器刷新数据
     */
    void onResultGSensor(byte[] sensorData);

    /**
     * 作用 打开实时数据上传返回事件
     */
    void onOpenHealthyRealTimeData(@EventMarker int code, boolean result_isOne);

    /**
     * 作用 关闭实时数据上传返回事件
     */
    void onCloseHealthyRealTimeData(@EventMarker int code);

    /**
     * 作用 返回健康数据结果
     *
     * @param code   数据类型
     * @param data1  数值1
     * @param data2  数值2
     * @param result 数据的结果
     */
    void onResultHealthyRealTimeData(@EventMarker int code, int data1, int data2, int result, int programCode);

    /**
     * 作用 心电实时数据返回结果
     *
     * @param ecgData 心电实时数据
     */
    void onResultEcgRealTimeData(byte[] ecgData);

    /**
     * 作用 响应手环消息配置
     *
     * @param notificationConfig 消息配置
     */
    void onResponseNotificationConfig(NotificationConfig notificationConfig);

    /**
     * 作用 解除绑定返回事件
     *
     * @param success 是否成功
     */
    void onUserUnBind(boolean success);

}
