/*
 * Turns each SleepListener callback into an app-wide broadcast, pairing the raw value with a
 * SleepDecider verdict under a matching _decide extra. startSleep creates a fresh SleepDetector
 * with this object as its listener, starts audio capture and announces the start time. stopSleep
 * makes the detector compute results, which come back here as sleepDuration, stopTime, asleepTime,
 * wakeData, deepData, shallowData, gradeData, moveData and complete, in that order, or as
 * sleepTimeShort alone. stopSleep therefore needs a prior startSleep. isNotificationEnabled is a
 * separate check of whether the app may post notifications.
 */
package com.lanralix.qsleeplib.monitor;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.lanralix.qsleeplib.SleepManager;
import com.lanralix.qsleeplib.analysis.SleepDecider;
import com.lanralix.qsleeplib.callback.SleepListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class SleepBroadcaster implements SleepListener {

    private Context context;
    /**
     * Replaced on every startSleep; stays null until the first one.
     */
    private SleepDetector detector;
    private final String opMethodName = "checkOpNoThrow";
    private final String opPostNotificationName = "OP_POST_NOTIFICATION";

    public SleepBroadcaster(Context context) {
        this.context = context;
    }

    @Override
    public void asleepTime(int time) {
        // time comes from SleepDetector as the number of state updates recorded when the sixth
        // deep update arrived, not as seconds; it stays 0 if that never happened.
        Intent intent = new Intent("com.lanralix.action.startSleepDuration");
        intent.putExtra("startSleepDuration", time);
        intent.putExtra("startSleepDuration_decide", SleepDecider.decideStartSleepDuration(time));
        context.sendBroadcast(intent);
    }

    @Override
    public void sleepDuration(int duration) {
        Intent intent = new Intent("com.lanralix.action.sleepDuration");
        intent.putExtra("sleepDuration", duration);
        // Judged against the age set on SleepManager, which is 30 unless changed.
        intent.putExtra("sleepDuration_decide", SleepDecider.decideSleepDuration(SleepManager.SleepTool().getUserAge(), duration));
        context.sendBroadcast(intent);
    }

    @Override
    public void sleepTimeShort() {
        Intent intent = new Intent("com.lanralix.action.sleepTimeWarn");
        context.sendBroadcast(intent);
    }

    @Override
    public void stopTime() {
        Intent intent = new Intent("com.lanralix.action.stopSleepTime");
        // The stop time is taken here, when the callback runs, not passed in by the detector.
        intent.putExtra("stopSleepTime", getCurrentTime());
        context.sendBroadcast(intent);
    }

    @Override
    public void deepData(int duration, int deepScale) {
        Intent intent = new Intent("com.lanralix.action.deepSleep");
        intent.putExtra("deepSleep", duration);
        intent.putExtra("deepScale", deepScale);
        intent.putExtra("deepSleep_decide", SleepDecider.decideDeepSleep(deepScale));
        context.sendBroadcast(intent);
    }

    @Override
    public void shallowData(int duration, int scale) {
        Intent intent = new Intent("com.lanralix.action.lightSleep");
        intent.putExtra("lightSleep", duration);
        intent.putExtra("lightScale", scale);
        intent.putExtra("lightSleep_decide", SleepDecider.decideLightSleep(scale));
        context.sendBroadcast(intent);
    }

    @Override
    public void wakeData(int duration, int scale) {
        Intent intent = new Intent("com.lanralix.action.wakeDream");
        intent.putExtra("wakeDream", duration);
        intent.putExtra("wakeScale", scale);
        intent.putExtra("wakeDream_decide", SleepDecider.decideWakeDream(scale));
        context.sendBroadcast(intent);
    }

    @Override
    public void moveData(int count) {
        Intent intent = new Intent("com.lanralix.action.bodyMovement");
        intent.putExtra("bodyMovement", count);
        // count is either accelerometer moves or deep-to-light transitions, depending on
        // SleepManager's move-sensor flag.
        intent.putExtra("bodyMovement_decide", SleepDecider.decideBodyMovement(count));
        context.sendBroadcast(intent);
    }

    @Override
    public void complete() {
        Intent intent = new Intent("com.lanralix.action.complete");
        context.sendBroadcast(intent);
    }

    @Override
    public void gradeData(int grade) {
        Intent intent = new Intent("com.lanralix.action.sleepGrade");
        intent.putExtra("sleepGrade", grade);
        context.sendBroadcast(intent);
    }

    //获取当前时间
    public long getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    //开始睡眠
    public void startSleep() {
        // A new detector for each session starts with its counters cleared by reset inside
        // startAudio.
        detector = new SleepDetector(context, this);
        detector.startAudio();
        Intent intent = new Intent("com.lanralix.action.startSleepTime");
        intent.putExtra("startSleepTime", getCurrentTime());
        // The verdict uses the user's age and the current hour of day, 0 to 23.
        intent.putExtra("startSleepTime_decide", SleepDecider.decideStartSleepTime(SleepManager.SleepTool().getUserAge(), Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        context.sendBroadcast(intent);
    }

    //停止睡眠
    public void stopSleep() {
        // Throws NullPointerException if startSleep has not run, since detector is created there.
        detector.Stop();
    }

    /**
     * 检查是否开启了通知功能
     *
     * @return true 表示开启
     */
    @SuppressLint("NewApi")
    public boolean isNotificationEnabled() {

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass;
        try {
            // Resolves to AppOpsManager itself; the method and field are then looked up by name
            // through reflection.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(opMethodName,
                    Integer.TYPE, Integer.TYPE, String.class);
            // OP_POST_NOTIFICATION is a static int field, so the object handed to get below is
            // ignored.
            Field opPostNotification = appOpsClass.getDeclaredField(opPostNotificationName);

            int value = (int) opPostNotification.get(Integer.class);
            // checkOpNoThrow(op, uid, package) returns a mode, and only MODE_ALLOWED counts as
            // enabled.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught reflection exceptions, so any such failure reads as
        // disabled.
        return false;
    }
}
