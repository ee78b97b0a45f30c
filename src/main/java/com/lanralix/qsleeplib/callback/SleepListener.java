/*
 * Callbacks through which SleepDetector.Stop reports a finished session; a too-short session gets
 * only sleepTimeShort.
 */
package com.lanralix.qsleeplib.callback;

/**
 * 消息监听接口
 */

public interface SleepListener {
    //开始入睡时间
    void asleepTime(int time);

    //睡眠时长
    void sleepDuration(int duration);

    //睡眠时长太短的警告
    void sleepTimeShort();

    //结束睡眠时间
    void stopTime();

    //深睡时长&比例
    void deepData(int duration, int scale);

    //浅睡时长&比例
    void shallowData(int duration, int scale);

    //清醒时长&比例
    void wakeData(int duration, int scale);

    //体动次数
    void moveData(int count);

    //检测完成
    void complete();

    /**
     * Receives computeScore's grade: up to 90 for deep sleep and up to 10 for little waking.
     */
    void gradeData(int grade);
}
