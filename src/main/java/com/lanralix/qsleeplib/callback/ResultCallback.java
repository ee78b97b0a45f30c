package com.lanralix.qsleeplib.callback;

import java.io.File;

/**
 * 睡眠监测结果回调，SleepService 收到各个广播后调用。
 */

public interface ResultCallback {
    //没有通知栏权限
    void noNoticeWarn();

    //开始入睡时间
    void startSleepTime(long time, boolean decide);

    //睡眠时长太短的警告
    void sleepTimeWarn();

    //睡眠时长
    void sleepDuration(int duration, boolean decide);

    //结束睡眠时间
    void stopSleepTime(long time);

    //清醒时长&比例
    void wakeDream(int duration, int scale, boolean decide);

    //深睡时长&比例
    void deepSleep(int duration, int scale, boolean decide);

    //浅睡时长&比例
    void lightSleep(int duration, int scale, boolean decide);

    //入睡用时
    void startSleepDuration(int duration, boolean decide);

    //体动次数
    void bodyMovement(int count, boolean decide);

    //睡眠评分
    void sleepGrade(int grade);

    //录音文件
    void recordSound(File pcmFile, File wavFile);

    //检测完成
    void onComplete();
}
