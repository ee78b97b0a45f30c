/*
 * Stand-in for the Mio BLE SDK (com.mioglobal.android.ble.sdk), which no registry reached here serves.
 * Told the device's answers to the requests a MioDeviceConnection sends.
 */
package com.mioglobal.android.ble.sdk;

import java.util.List;

public interface MioDeviceCallBack {
    void onSendCMD(MioDeviceInterface.CMD_TYPE cmd_type, byte v);

    void onSendGpsData(byte v);

    void onSendRunCmd_MIO(byte v);

    void onSetRTCTime(byte v);

    void onGetRTCTime(MioUserSetting.RTCSetting rtcSetting, byte v);

    void onSetDailyGoal(byte v);

    void onGetDailyGoal(MioUserSetting.GoalSetting goalSetting, byte v);

    void onSetDeviceName(byte v);

    void onGetDeviceName(String s, byte v);

    void onSyncRecordTimeOut(int i);

    void onDeleteRecord(MioUserSetting.RType rType, MioUserSetting.DelOPType delOPType, byte v);

    void DidDeleteAllActivityRecord_MIO(MioUserSetting.RType rType, MioUserSetting.DelOPType delOPType, byte v);

    void onDeleteAlpha2Record(MioUserSetting.DelOPType delOPType, byte v);

    void onDeleteVeloRecord(MioUserSetting.RType rType, MioUserSetting.DelOPType delOPType, byte v);

    void onGetStrideCali(byte v, MioUserSetting.StridCaliData stridCaliData);

    void onSetStrideCali(byte v);

    void onGetWorkoutRecord(MioUserSetting.WorkoutRecord workoutRecord, short numberOfRecord, short recordIndex, byte v);

    void DidGetSleepTrackList_MIO(List<MioUserSetting.OneHourSleepTracking> list, byte v);

    void onGetTotalNumbersOfWorkoutRecord(short numberOfRecord, byte v);

    void onGetTodayADLRecord(MioUserSetting.ADLTodayData adlTodayData, byte v);

    void onResetTodayADLRecord(byte v);

    void onGetRecordOfDailyADL(MioUserSetting.ADLDailyData adlDailyData, short numberOfRecord, short recordIndex, byte v);

    void onGetAlpha2Record(MioUserSetting.ExerciseRecord excRecord, short numberOfRecord, short recordIndex, byte v);

    void onGetExerciseSetting(MioUserSetting.ExerciseSetting exerciseSetting, byte v);

    void onSetExerciseSetting(byte v);

    void onGetDeviceStatus(byte v, MioUserSetting.FuseDeviceStatus status);

    void onGetVeloDeviceStatus(byte v, MioUserSetting.VeloDeviceStatus veloDeviceStatus);

    void onGetUserInfo(MioUserSetting.UserInfo userInfo, byte v);

    void onSetUserInfo(byte v);

    void onGetDisplay(MioUserSetting.FuseDisplay display, byte v);

    void onSetDisplay(byte v);

    void onAirplaneModeEnable(byte v);

    void OnSyscDeviceSensorData_MIO(int i, MioUserSetting.ExerciseTimerSyncData exerciseTimerSyncData);

    void onSetUserScreen(byte v);

    void onGetUserScreen(MioUserSetting.UserScreenData userScreenData, byte v);

    void DidGetMisc1_MIO(MioUserSetting.MIOMisc1Data misc1Data, byte v);

    void DidSetMisc1_MIO(byte v);

    void onGetVeloRecord(MioUserSetting.VeloRecordData veloRecordData, short numberOfRecord, short recordIndex, byte v);

    void DidSendCMDTimeOut_MIO();

    void onSyscTimerSenserData_MIO(int i, MioUserSetting.ExerciseTimerSyncData exerciseTimerSyncData);

    void DidGetDeviceOption_MIO(byte v, byte v1);

    void DidSetDeviceOption_MIO(byte v);

    void DidEndSYNC(byte v);

    void onResumeDownLoadTask();

}
