/*
 * Runs a sleep session through the external SleepTool and passes its result on. startMeasure
 * records the context and ids, and when no session is running it zeroes the counters, binds the
 * tool with a callback and configures it. In every case it then schedules a start 5 seconds later
 * through the handler, which calls startSleep. The callback's progress methods store durations and
 * times in shared fields, and onComplete turns them into a SleepBeanProImpl that goes to the
 * listener and to the health manager. stopMeasure cancels a pending start, stops the tool and
 * clears the flag, while unBindDevice is a separate call.
 */
package cn.jalvovio.core.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jalvovio.core.lib.bluetooth.log.Logger;
import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectPortListener;

import java.io.File;

/**
 * Process-wide singleton that runs one sleep-tracking session and turns the tool's callbacks into
 * a SleepBeanProImpl. The duration, percent and time fields are reset when a session starts, so a
 * session that lacks a callback reports that value as 0 or empty.
 */
public class SleepMonitor {


    /**
     * Created lazily by getInstance; every session shares this one object and its fields.
     */
    private static SleepMonitor instance = null;

    private final String tag;
    private Context context;
    private String deviceId;
    private String userId;
    /**
     * Set by the first startMeasure and cleared by stopMeasure; while it is set, later
     * startMeasure calls skip the reset and the rebind.
     */
    private boolean measuring = false;


    /**
     * Written by the bound callback as reports arrive and read together in onComplete, in whatever
     * units the tool reports.
     */
    private int deepDuration = 0;
    private int deepPercent = 0;
    private int lightDuration = 0;
    private int lightPercent = 0;
    private int effectDuration = 0;
    private int totalDuration = 0;
    private int awakeDuration = 0;
    private int awakePercent = 0;
    private int movementTimes = 0;


    String startAt = "";
    String endAt = "";

    private SleepMonitor() {
        this.tag = SleepMonitor.this.getClass().getSimpleName();
    }

    /**
     * Registers one callback object whose methods fill this singleton's fields. The listener
     * captured here is the one onComplete reports to, even if later startMeasure calls pass a
     * different listener.
     */
    private void initSleepTool(final MiaoConnectPortListener listener) {
        Logger.i(tag, "QXSleppUtil===init====");
        com.lanralix.qsleeplib.SleepManager.SleepTool().bind(context, new com.lanralix.qsleeplib.callback.ResultCallback() {
            @Override
            public void bodyMovement(int i, boolean b) {
                movementTimes = i;
                Logger.i(tag, "bodyMovement====" + i + "  b=" + b);
            }

            @Override
            public void deepSleep(int i, int i1, boolean b) {
                // Only the first argument is kept; the second argument and the flag are just
                // logged, and lightSleep and wakeDream work the same way.
                deepDuration = i;
                Logger.i(tag, "deepSleep====" + i + "  i1=" + i1 + "  b=" + b);
            }

            @Override
            public void lightSleep(int i, int i1, boolean b) {
                lightDuration = i;
                Logger.i(tag, "lightSleep====" + i + "  i1=" + i1 + "  b=" + b);
            }

            @Override
            public void noNoticeWarn() {

            }

            @Override
            public void onComplete() {
                Logger.i(tag, "onComplete====");
                SleepBeanProImpl sleepBeanPro = new SleepBeanProImpl();
                // totalDuration is recomputed here from the three parts, replacing any value that
                // sleepDuration stored earlier.
                totalDuration = lightDuration + deepDuration + awakeDuration;
                effectDuration = lightDuration + deepDuration;
                // Guards against dividing by zero. When no light or deep time was reported, the
                // percents stay 0.
                if (effectDuration != 0) {
                    // Deep and light percents are shares of effective sleep, and the awake percent
                    // is a share of the total. For example, deep 120, light 180 and awake 60 give
                    // effect 300 and total 360, so deep is 40, light 60 and awake round(16.67)=17.
                    // Each value is rounded on its own, so deep 1 and light 7 give 13 and 88,
                    // which add up to 101.
                    float deepPercent1 = (deepDuration * 100f / effectDuration);
                    deepPercent = Math.round(deepPercent1);
                    float lightPercent1 = (lightDuration * 100f / effectDuration);
                    lightPercent = Math.round(lightPercent1);
                }
                if (totalDuration != 0) {
                    float awakePercent1 = (awakeDuration * 100f / totalDuration);
                    awakePercent = Math.round(awakePercent1);
                }
                sleepBeanPro.setEffect_duration(effectDuration);
                sleepBeanPro.setDuration(totalDuration);
                sleepBeanPro.setDeep_duration(deepDuration);
                sleepBeanPro.setDeep_percent(deepPercent);
                sleepBeanPro.setLight_duration(lightDuration);
                sleepBeanPro.setLight_percent(lightPercent);
                sleepBeanPro.setStart_at(startAt);
                sleepBeanPro.setEnd_at(endAt);
                sleepBeanPro.setAwake_duration(awakeDuration);
                sleepBeanPro.setAwake_percent(awakePercent);
                // No callback here supplies these values, so they are set to -1.
                sleepBeanPro.setModerate_duration(-1);
                sleepBeanPro.setModerate_percent(-1);
                sleepBeanPro.setAvg_heart_rate(-1);
                sleepBeanPro.setAvg_breath(-1);
                sleepBeanPro.setApnea_times(-1);
                sleepBeanPro.setApnea_duration(-1);
                sleepBeanPro.setMovement_times(movementTimes);
                // The date comes from the moment onComplete runs, not from startAt, and is
                // formatted in the device's default time zone.
                sleepBeanPro.setDate_time(TimeUtils.getTime(System.currentTimeMillis()+"","yyyy-MM-dd"));
                listener.onPortDataResponse(DataTypeEnum.DATA_SLEEP_PRO, sleepBeanPro);
                // The result goes first to the listener and then to the health manager, using the
                // ids saved by the most recent startMeasure.
                MiaoApplication.getMiaoHealthManager().sendSleepProData(deviceId,userId,sleepBeanPro);
            }

            @Override
            public void recordSound(File file, File file1) {
                Logger.i(tag, "recordSound====");
            }

            @Override
            public void sleepDuration(int i, boolean b) {
                totalDuration = i;
                Logger.i(tag, "sleepDuration====" + i + "  b=" + b);
            }

            @Override
            public void sleepGrade(int i) {
                Logger.i(tag, "sleepGrade====" + i);
            }

            @Override
            public void sleepTimeWarn() {

            }

            @Override
            public void startSleepDuration(int i, boolean b) {
                Logger.i(tag, "startSleepDuration====" + i + "  b=" + b);
            }

            @Override
            public void startSleepTime(long l, boolean b) {
                Logger.i(tag, "startSleepTime====" + l);
                // Stored as the decimal text of the raw value; it stays empty if the tool never
                // makes this call during the session.
                startAt = l + "";
            }

            @Override
            public void stopSleepTime(long l) {
                Logger.i(tag, "stopSleepTime====" + l);
                endAt = l + "";
            }

            @Override
            public void wakeDream(int i, int i1, boolean b) {
                Logger.i(tag, "wakeDream====" + i + "  i1=" + i1 + "  b=" + b);
                awakeDuration = i;
            }
        });
        com.lanralix.qsleeplib.SleepManager.SleepTool().setCheckNotificManager(true);
        com.lanralix.qsleeplib.SleepManager.SleepTool().setOpenScreenSensor(true);
        com.lanralix.qsleeplib.SleepManager.SleepTool().setBaseSecond(30);
    }

    /**
     * Synchronized so that two threads calling at once still get a single instance.
     */
    public synchronized static SleepMonitor getInstance() {
        if (instance == null) {
            instance = new SleepMonitor();
        }
        return instance;
    }

    /**
     * Calling this again while measuring updates the context and ids but keeps the first binding,
     * and still queues another delayed start, so startSleep is called once more.
     */
    public void startMeasure(Context context,String userId,String deviceId, final MiaoConnectPortListener listener) {
        Logger.i(tag, "startMeasure====" + measuring);
        this.context = context;
        this.deviceId = deviceId;
        this.userId = userId;
        if (!measuring) {
            deepDuration = deepPercent = lightDuration = lightPercent = effectDuration = totalDuration = awakeDuration = awakePercent = movementTimes = 0;
            startAt = endAt = "";
            initSleepTool(listener);
            measuring = true;
        }
        // The handler acts only on what 1; startSleep then runs 5000 ms after this call, on the
        // handler's thread.
        Message message = new Message();
        message.what = 1;
        handler.sendMessageDelayed(message, 5000);
    }


    /**
     * Clearing the flag makes the next startMeasure bind again. A start already queued in the
     * handler is removed.
     */
    public void stopMeasure() {
        handler.removeMessages(1);
        com.lanralix.qsleeplib.SleepManager.SleepTool().stopSleep();
        measuring = false;
    }

    /**
     * stopMeasure does not call this, so the binding stays until a caller invokes it.
     */
    public void unBindDevice() {
        com.lanralix.qsleeplib.SleepManager.SleepTool().unbind();
    }

    /**
     * Built when the singleton is constructed, so this no-argument Handler posts to the Looper of
     * the thread that first calls getInstance, and that thread must have a Looper.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.i(tag, "msg=----" + msg.what);
            if (msg.what == 1) {
                com.lanralix.qsleeplib.SleepManager.SleepTool().startSleep(null);
            }
        }
    };
}
