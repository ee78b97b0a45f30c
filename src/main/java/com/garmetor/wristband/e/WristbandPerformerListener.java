package com.garmetor.wristband.e;

import com.garmetor.wristband.bean.HeartRateSampleData;
import com.garmetor.wristband.bean.TodayTotalData;

import java.util.List;

/**
 * Performer listener under the name the SDK's callers use; data arrives as bean.HeartRateSampleData
 * and bean.TodayTotalData. Every callback does nothing until overridden.
 */
public abstract class WristbandPerformerListener {

    public void onCommandSend(boolean success, int eventCode) {
    }

    public void onSyncDataStart(int state) {
    }

    public void onSyncDataEnd(boolean success) {
    }

    public void onSyncDataTodayTotalData(TodayTotalData todayTotal) {
    }

    public void onSyncDataResult(List<HeartRateSampleData> samples) {
    }

    public void onFindPhone() {
    }

    public void onResponseBattery(int batteryPercentage, int chargeStatus) {
    }

    public void onUserUnBind(boolean success) {
    }

    public void onResultHealthyRealTimeData(int heartRate, int systolicPressure, int diastolicPressure,
                                            int bloodOxygen, int bloodFlow) {
    }
}
