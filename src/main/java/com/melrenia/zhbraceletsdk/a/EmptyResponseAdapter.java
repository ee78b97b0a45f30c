/*
 * Gives ResponseListener an empty body for each callback shown. A caller can subclass it and
 * override only the responses it needs, such as sleep or heart data. Callbacks it does not
 * override do nothing.
 */
package com.melrenia.zhbraceletsdk.a;

import com.melrenia.zhbraceletsdk.bean.DeviceInfo2;
import com.melrenia.zhbraceletsdk.bean.HeartInfo;
import com.melrenia.zhbraceletsdk.bean.MotionInfo;
import com.melrenia.zhbraceletsdk.bean.PoHeartInfo;
import com.melrenia.zhbraceletsdk.bean.SleepInfo;
import com.melrenia.zhbraceletsdk.bean.WoHeartInfo;

public class EmptyResponseAdapter implements ResponseListener {

    @Override
    public void onResponseDeviceInfo(DeviceInfo2 mDeviceInfo) {

    }

    @Override
    public void onResponseSleepInfo(SleepInfo sleepInfo) {

    }

    @Override
    public void onResponseMotionInfo(MotionInfo motionInfo) {

    }

    @Override
    public void onResponseHeartInfo(HeartInfo heartInfo) {

    }

    @Override
    public void onResponseWoHeartInfo(WoHeartInfo woHeartInfo) {

    }

    @Override
    public void onResponsePoHeartInfo(PoHeartInfo poHeartInfo) {

    }

    @Override
    public void onResponsePhoto() {

    }

    @Override
    public void onResponseFindPhone() {

    }

    @Override
    public void onResponseComplete() {

    }
}
