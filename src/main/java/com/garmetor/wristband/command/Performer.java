package com.garmetor.wristband.command;

import com.garmetor.wristband.bean.WristbandAlarm;
import com.garmetor.wristband.bean.WristbandNotification;
import com.garmetor.wristband.bean.config.BloodPressureConfig;
import com.garmetor.wristband.bean.config.DrinkWaterConfig;
import com.garmetor.wristband.bean.config.FunctionConfig;
import com.garmetor.wristband.bean.config.HealthyConfig;
import com.garmetor.wristband.bean.config.NotificationConfig;
import com.garmetor.wristband.bean.config.PageConfig;
import com.garmetor.wristband.bean.config.SedentaryConfig;
import com.garmetor.wristband.bean.config.TurnWristLightingConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

/**
 * Commands sent to the wristband. Each boolean return reports only whether the command was sent;
 * data the wristband sends back arrives through PerformerListener callbacks.
 */
public interface Performer {

    /**
     * MODE_ values run 0 to 4 without gaps. As compile-time constants they are inlined into
     * callers, so changing one requires recompiling every class that uses it.
     */
    int MODE_NONE = 0;
    int MODE_FIRST = 1;
    int MODE_SECOND = 2;
    int MODE_THIRD = 3;
    int MODE_FOURTH = 4;

    /**
     * SOURCE retention drops Marker at compilation; it is absent from class files and cannot be
     * read through reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Marker {
    }

    /**
     * Pair each add with removePerformerListener when the listener's owner goes away; the
     * interface offers no other way to detach it.
     */
    void addPerformerListener(PerformerListener listener);

    /**
     * Pass the same instance that was given to addPerformerListener to detach it.
     */
    void removePerformerListener(PerformerListener listener);

    /**
     * 作用 查询手环的版本号
     *
     * @return 指令发送情况
     */
    boolean cmd_requestWristbandVersion();

    /**
     * 作用 同步手环数据到APP
     *
     * @return 指令发送情况
     */
    boolean syncData();

    /**
     * 作用 请求手环的电量信息和充电状态
     *
     * @return 指令发送情况
     */
    boolean cmd_requestBattery();

    /**
     * 作用 设置个人信息
     *
     * @param isMale   是否是男性
     * @param birthday 生日日期
     * @param height   身高
     * @param weight   体重
     * @return 指令发送情况
     */
    boolean cmd_setUserInfo(boolean isMale, Date birthday, int height, int weight);

    /**
     * 作用 退出睡眠模式
     *
     * @return 指令发送情况
     */
    boolean cmd_exitSleepMonitor();

    /**
     * 作用 将天气信息发送到手环显示
     *
     * @param temperature 温度
     * @param weatherCode 天气类型
     * @param city        城市名称
     * @return 指令发送情况
     */
    boolean cmd_setWeather(int weatherCode, int temperature, String city);

    /**
     * 作用 设置佩戴方式
     *
     * @param mode 佩戴方式
     * @return 指令发送情况
     */
    boolean cmd_setWearWay(boolean mode);

    /**
     * 作用 查找手环
     *
     * @return 指令发送情况
     */
    boolean cmd_findWristband();

    /**
     * 作用 给手环传送提醒信息
     *
     * @param wristbandNotification 信息实体类
     * @return 指令发送情况
     */
    boolean cmd_sendWristbandNotification(WristbandNotification wristbandNotification);

    /**
     * 作用 请求闹钟列表
     *
     * @return 指令发送情况
     */
    boolean cmd_requestAlarmList();

    /**
     * 作用 设置闹钟列表
     *
     * @param alarmList 闹钟列表
     * @return 指令发送情况
     */
    boolean cmd_setAlarmList(List<WristbandAlarm> alarmList);

    /**
     * 作用 设置拍照状态
     *
     * @param open 拍照开启状态
     * @return 指令发送情况
     */
    boolean cmd_setCameraStatus(boolean open);

    /**
     * 作用 设置语言
     *
     * @param languageType 语言类型
     * @return 指令发送情况
     */
    boolean cmd_setLanguage(byte languageType);

    /**
     * 作用 解除用户绑定
     *
     * @return 指令发送情况
     */
    boolean userUnBind();

    /**
     * 作用 请求进入OTA升级
     *
     * @return 指令发送情况
     */
    boolean cmd_requestEnterOTA();

    /**
     * 作用 配置功能
     *
     * @param functionConfig 功能参数
     * @return 指令发送情况
     */
    boolean cmd_setFunctionConfig(FunctionConfig functionConfig);

    /**
     * 作用 配置翻腕亮屏功能
     *
     * @param turnWristLightingConfig 翻腕亮屏配置
     * @return 指令发送情况
     */
    boolean cmd_setTurnWristLightingConfig(TurnWristLightingConfig turnWristLightingConfig);

    /**
     * 作用 配置久坐提醒
     *
     * @param sedentaryConfig 久坐提醒配置
     * @return 指令发送情况
     */
    boolean cmd_setSedentaryConfig(SedentaryConfig sedentaryConfig);

    /**
     * 作用 配置饮水提醒
     *
     * @param drinkWaterConfig 饮水提醒配置
     * @return 指令发送情况
     */
    boolean cmd_setDrinkWaterConfig(DrinkWaterConfig drinkWaterConfig);

    /**
     * 作用 配置健康提醒
     *
     * @param healthyConfig 健康提醒配置
     * @return 指令发送情况
     */
    boolean cmd_setHealthyConfig(HealthyConfig healthyConfig);

    /**
     * 作用 配置血压管理
     *
     * @param bloodPressureConfig 血压管理配置
     * @return 指令发送情况
     */
    boolean cmd_setBloodPressureConfig(BloodPressureConfig bloodPressureConfig);

    /**
     * 作用 配置手环界面显示
     *
     * @param pageConfig 界面配置
     * @return 指令发送情况
     */
    boolean cmd_setPageConfig(PageConfig pageConfig);

    /**
     * 作用 配置消息提醒
     *
     * @param notificationConfig 消息配置
     * @return 指令发送情况
     */
    boolean cmd_setNotificationConfig(NotificationConfig notificationConfig);

    /**
     * 作用 读取消息提醒配置
     *
     * @return 指令发送情况
     */
    boolean cmd_requestNotificationConfig();

    /**
     * 作用 请求手环配置
     *
     * @return 指令发送情况
     */
    boolean cmd_requestWristbandConfig();

    /**
     * 作用 打开传感器
     */
    boolean openGSensor();

    /**
     * 作用 关闭传感器
     */
    boolean closeGSensor();

    /**
     * 作用 打开实时数据上传
     *
     * @param type 打开实时数据上传类型
     * @return 指令发送情况
     */
    boolean openHealthyRealTimeData(int type);

    /**
     * 作用 关闭实时数据上传
     *
     * @param type 关闭实时数据上传类型
     * @return 指令发送情况
     */
    boolean closeHealthyRealTimeData(int type);

}
