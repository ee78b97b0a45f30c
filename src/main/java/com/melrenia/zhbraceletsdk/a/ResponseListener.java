package com.melrenia.zhbraceletsdk.a;

import com.melrenia.zhbraceletsdk.bean.DeviceInfo2;
import com.melrenia.zhbraceletsdk.bean.HeartInfo;
import com.melrenia.zhbraceletsdk.bean.MotionInfo;
import com.melrenia.zhbraceletsdk.bean.PoHeartInfo;
import com.melrenia.zhbraceletsdk.bean.SleepInfo;
import com.melrenia.zhbraceletsdk.bean.WoHeartInfo;

/**
 * Responses of the bracelet: device info, sleep, motion and heart data, and the photo, find-phone
 * and complete events.
 */
public interface ResponseListener {
    void onResponseDeviceInfo(DeviceInfo2 mDeviceInfo);

    void onResponseSleepInfo(SleepInfo sleepInfo);

    void onResponseMotionInfo(MotionInfo motionInfo);

    void onResponseHeartInfo(HeartInfo heartInfo);

    void onResponseWoHeartInfo(WoHeartInfo woHeartInfo);

    void onResponsePoHeartInfo(PoHeartInfo poHeartInfo);

    void onResponsePhoto();

    void onResponseFindPhone();

    void onResponseComplete();
}
