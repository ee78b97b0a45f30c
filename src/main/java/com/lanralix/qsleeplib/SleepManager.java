/*
 * Holds one process-wide set of sleep-tracking settings and forwards start, stop and notification
 * calls to a bound SleepService. SleepTool returns the single instance, created when the holder
 * class is first loaded. bind must run first: it keeps the application context and callback and
 * binds the service, whose reference arrives later in onServiceConnected. startSleep, stopSleep
 * and setNotifyStyle dereference that service, so they need the connection to have completed. The
 * detector and broadcaster read the flags, age and baseline duration from this instance while a
 * session runs.
 */
package com.lanralix.qsleeplib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanralix.qsleeplib.callback.ResultCallback;
import com.lanralix.qsleeplib.service.SleepService;

/**
 * 睡眠管理
 */

public class SleepManager {
    /**
     * Kept so that a service connecting after bind still receives the latest callback.
     */
    private ResultCallback resultCallback;

    private SleepManager() {
    }

    public static SleepManager SleepTool() {
        return SingletonHolder.instance;
    }

    //用静态内部类来实现单例
    private static class SingletonHolder {
        /**
         * Built when SingletonHolder is first touched, which only SleepTool does, so class
         * initialisation creates it exactly once.
         */
        private static SleepManager instance = new SleepManager();
    }

    private final String TAG = SleepManager.class.getSimpleName();
    private Context appContext;
    /**
     * Null until onServiceConnected assigns it from the LocalBinder.
     */
    private SleepService service;

    private int db;

    public int getDb() {
        return db;
    }

    public void setDb(int db) {
        this.db = db;
    }

    public int getDeepCount() {
        return deepCount;
    }

    public void setDeepCount(int deepCount) {
        this.deepCount = deepCount;
    }

    public int getLightCount() {
        return lightCount;
    }

    public void setLightCount(int lightCount) {
        this.lightCount = lightCount;
    }

    private int deepCount;
    private int lightCount;

    private boolean checkNotificManager = true;
    /**
     * Read by SleepDetector.startAudio: when true, the proximity sensor is registered and drives
     * the screen-off wake lock.
     */
    private boolean openScreenSensor = true;
    /**
     * When true, startAudio registers the accelerometer and Stop reports its move count; when
     * false, the count of deep-to-light transitions is reported instead.
     */
    private boolean openMoveSensor = false;
    private boolean reserved = false;
    private boolean openSilent = false;

    private int userAge = 30;//用户年龄
    /**
     * SleepDetector.Stop compares its computed total seconds with this; below it only the
     * too-short warning is sent, e.g. 20 updates give 20*50+90 = 1090 s < 1800.
     */
    private int baseSecond = 1800;//基准睡眠时间，不达到默认为无效记录

    public int getBaseSecond() {
        return baseSecond;
    }

    public void setBaseSecond(int baseSecond) {
        this.baseSecond = baseSecond;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((SleepService.LocalBinder) binder).getService();
            // The callback given to bind reaches the service here once the connection completes,
            // or in bind when the connection already exists.
            service.setResultCallBack(resultCallback);
        }

    };


    /**
     * 是否检查消息通知管理权限
     *
     * @param isCheck
     */
    public void setCheckNotificManager(boolean isCheck) {
        checkNotificManager = isCheck;
    }

    public boolean getCheckNotificManager() {
        return checkNotificManager;
    }

    /**
     * 是否监听屏幕感应器
     *
     * @param isOpen
     */
    public void setOpenScreenSensor(boolean isOpen) {
        openScreenSensor = isOpen;
    }

    public boolean getOpenScreenSensor() {
        return openScreenSensor;
    }

    /**
     * 是否监听移动感应器
     *
     * @param isOpen
     */
    public void setOpenMoveSensor(boolean isOpen) {
        openMoveSensor = isOpen;
    }

    public boolean getOpenMoveSensor() {
        return openMoveSensor;
    }

    /**
     * 是否监听静音状态
     *
     * @param isOpen
     */
    public void setOpenSilent(boolean isOpen) {
        openSilent = isOpen;
    }

    public boolean getOpenSilent() {
        return openSilent;
    }

    /**
     * 初始化用户年龄
     *
     * @param age
     */
    public void setUserAge(int age) {
        userAge = age;
    }

    public int getUserAge() {
        return userAge;
    }

    /**
     * 初始化context && service
     *
     * @param context
     * @param rc
     */
    public void bind(Context context, ResultCallback rc) {
        // The application context outlives any Activity passed in, and unbind must use this same
        // context.
        this.appContext = context.getApplicationContext();
        this.resultCallback = rc;
        if (service != null) {
            service.setResultCallBack(rc);
        }
        Intent sleepserviceintent = new Intent(appContext, SleepService.class);
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected runs later on the
        // main thread, not before this returns.
        appContext.bindService(sleepserviceintent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 开启睡眠服务
     *
     * @param cls
     */
    public void startSleep(Class<?> cls) {
        // Throws NullPointerException if called before onServiceConnected has assigned service.
        service.startSleep(cls);
    }

    /**
     * 停止睡眠服务
     */
    public void stopSleep() {
        service.stopSleep();
    }

    /**
     * 在service中设置通知栏样式
     *
     * @param id
     * @param context
     * @param message
     */
    public void setNotifyStyle(int id, String context, String message) {
        service.setNotifyStyle(id, context, message);
    }

    /**
     * 解除service绑定
     */
    public void unbind() {
        // Needs a prior bind, since appContext is set only there.
        appContext.unbindService(serviceConnection);
    }


}
