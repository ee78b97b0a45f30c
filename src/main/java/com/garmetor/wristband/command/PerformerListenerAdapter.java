/*
 * Gives every PerformerListener callback an empty body, so a subclass overrides only the events it
 * cares about and all others are silently dropped. WristbandPerformer builds the bridge for a
 * WristbandPerformerListener on this class and overrides nine of its twenty-four callbacks.
 */
package com.garmetor.wristband.command;

import com.garmetor.wristband.bean.EcgData;
import com.garmetor.wristband.bean.HeartRateSample;
import com.garmetor.wristband.bean.SleepRecord;
import com.garmetor.wristband.bean.SyncConfig;
import com.garmetor.wristband.bean.TodayTotal;
import com.garmetor.wristband.bean.WristbandAlarm;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.bean.config.NotificationConfig;

import java.util.List;

/**
 * PerformerListener whose callbacks all do nothing; subclasses override the ones they need.
 */
public class PerformerListenerAdapter implements PerformerListener {

    /**
     * WristbandPerformer reports every settings command here, both when the send went through and
     * when it did not; the boolean carries that outcome.
     */
    @Override
    public void onCommandSend(boolean result_isOne, int eventCode) {
    }

    @Override
    public void onResponseWristbandVersion(SyncConfig config) {
    }

    @Override
    public void onSyncDataStart(int maxPacket) {
    }

    @Override
    public void onSyncDataTodayTotalData(TodayTotal todayTotal) {
    }

    @Override
    public void onSyncDataResult(List<HeartRateSample> heartRateSamples) {
    }

    @Override
    public void onSyncDataSleepTotalData(List<SleepRecord> sleepRecords) {
    }

    @Override
    public void onSyncDataEcgResult(List<EcgData> ecgData) {
    }

    @Override
    public void onSyncDataEnd(boolean result_isOne) {
    }

    @Override
    public void onResponseBattery(int batteryPercentage, int chargeStatus) {
    }

    @Override
    public void onFindPhone() {
    }

    @Override
    public void onCameraTakePhoto() {
    }

    @Override
    public void onHungUpPhone() {
    }

    /**
     * WristbandPerformer's bridge leaves this empty, so alarm lists never reach a
     * WristbandPerformerListener; the same holds for sleep, ECG, OTA, notification and wristband
     * config replies.
     */
    @Override
    public void onResponseAlarmList(List<WristbandAlarm> alarmList) {
    }

    @Override
    public void onResponseEnterOTA(boolean isOne, int value) {
    }

    @Override
    public void onResponseWristbandConfig(WristbandConfig deviceInfo) {
    }

    /**
     * WristbandPerformer passes true when the sensor-open reply's first byte is zero.
     */
    @Override
    public void onOpenGSensor(boolean result_isOne) {
    }

    @Override
    public void onCloseGSensor() {
    }

    /**
     * Receives the sensor payload exactly as it arrived, without parsing.
     */
    @Override
    public void onResultGSensor(byte[] sensorData) {
    }

    @Override
    public void onOpenHealthyRealTimeData(int code, boolean result_isOne) {
    }

    @Override
    public void onCloseHealthyRealTimeData(int code) {
    }

    @Override
    public void onResultHealthyRealTimeData(int code, int data1, int data2, int result, int programCode) {
    }

    @Override
    public void onResultEcgRealTimeData(byte[] ecgData) {
    }

    @Override
    public void onResponseNotificationConfig(NotificationConfig notificationConfig) {
    }

    @Override
    public void onUserUnBind(boolean success) {
    }
}
