package com.solmeza.multi.ble;

import com.solmeza.multi.entity.SportData;
import com.solmeza.multi.entity.SwitchDataAppBleEnd;
import com.solmeza.multi.entity.SwitchDataAppBlePause;
import com.solmeza.multi.entity.SwitchDataAppBleRestore;
import com.solmeza.multi.entity.SwitchDataAppEndReply;
import com.solmeza.multi.entity.SwitchDataAppIngReply;
import com.solmeza.multi.entity.SwitchDataAppPauseReply;
import com.solmeza.multi.entity.SwitchDataAppRestoreReply;
import com.solmeza.multi.entity.SwitchDataAppStartReply;
import com.solmeza.multi.entity.SwitchDataBleEnd;
import com.solmeza.multi.entity.SwitchDataBleIng;
import com.solmeza.multi.entity.SwitchDataBlePause;
import com.solmeza.multi.entity.SwitchDataBleRestore;
import com.solmeza.multi.entity.SwitchDataBleStart;
import com.solmeza.multi.jsonprotocol.BPCalibrationReply;
import com.solmeza.multi.jsonprotocol.BPMeasureReply;
import com.solmeza.multi.nativedatabase.BasicInfos;
import com.solmeza.multi.nativedatabase.FitnessData;
import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativedatabase.GsensorParam;
import com.solmeza.multi.nativedatabase.HealthBloodPressed;
import com.solmeza.multi.nativedatabase.HealthBloodPressedAndItems;
import com.solmeza.multi.nativedatabase.HealthHeartRate;
import com.solmeza.multi.nativedatabase.HealthHeartRateAndItems;
import com.solmeza.multi.nativedatabase.HealthSport;
import com.solmeza.multi.nativedatabase.HealthSportAndItems;
import com.solmeza.multi.nativedatabase.HrSensorParam;
import com.solmeza.multi.nativedatabase.RealTimeHealthData;
import com.solmeza.multi.nativedatabase.healthSleep;
import com.solmeza.multi.nativedatabase.healthSleepAndItems;

/**
 * What the band sends, decoded by ProtocolUtils, on the main thread. The frames each call comes
 * from are listed in ProtocolUtils; the calls no frame of that protocol produces stay silent.
 */
public interface ProtocalCallBack {

	/** System event frame 0x07 0x01; evtCode is a ProtocolEvt code, the other values come with it. */
	void onSysEvt(int evtType, int evtCode, int xHwVer, int xSwVer);

	void healthData(byte[] data);

	void bloodPressedCalibration(BPCalibrationReply replay);

	void bloodPressedMeasureReply(BPMeasureReply replayBP);

	void onMacAddr(byte[] values);

	void onWriteDataToBle(byte[] values);

	void onActivityData(SportData activity, int len);

	void onLiveData(RealTimeHealthData data);

	void onSensorData(byte[] values);

	void getFitnessData(FitnessData fitnessData);

	void onDeviceInfo(BasicInfos basicInfos);

	void onFuncTable(FunctionInfos functionInfos);

	void onGsensorParam(GsensorParam gsensorParam);

	void onHrSensorParam(HrSensorParam hrSensorParam);

	/** Sport frame 0x09 0x01; data is null (the frame carries only the day's totals). */
	void onHealthSport(HealthSport hs, HealthSportAndItems data);

	/** Heart-rate frame 0x09 0x02; data is null (the frame carries only the resting rate). */
	void onHealthHeartRate(HealthHeartRate hs, HealthHeartRateAndItems data);

	void onBloodPressed(HealthBloodPressed bp, HealthBloodPressedAndItems data);

	/** Sleep frame 0x09 0x03; data is null (the frame carries only the night's totals). */
	void onSleepData(healthSleep senser, healthSleepAndItems data);

	// Sport sessions the app asked the band to end, pause or resume. Not every listener follows
	// these, so they have empty bodies here.
	default void onSwitchDataAppBleEnd(SwitchDataAppBleEnd data, int resultCode) {
	}

	default void onSwitchDataAppBlePause(SwitchDataAppBlePause data, int resultCode) {
	}

	default void onSwitchDataAppBleRestore(SwitchDataAppBleRestore data, int resultCode) {
	}

	void onSwitchDataAppEnd(SwitchDataAppEndReply data, int resultCode);

	void onSwitchDataAppIng(SwitchDataAppIngReply data, int resultCode);

	void onSwitchDataAppPause(SwitchDataAppPauseReply data, int resultCode);

	void onSwitchDataAppRestore(SwitchDataAppRestoreReply data, int resultCode);

	void onSwitchDataAppStart(SwitchDataAppStartReply data, int resultCode);

	void onSwitchDataBleEnd(SwitchDataBleEnd data, int resultCode);

	void onSwitchDataBleIng(SwitchDataBleIng data, int resultCode);

	void onSwitchDataBlePause(SwitchDataBlePause data, int resultCode);

	void onSwitchDataBleRestore(SwitchDataBleRestore data, int resultCode);

	void onSwitchDataBleStart(SwitchDataBleStart data, int resultCode);

	void onLogData(byte[] data, boolean finish);

	// The band's answer to setting its clock; not every listener follows it.
	default void setClockReply(boolean replyState) {
	}

	void setCustomAntiLostParaReply(int data, boolean replyState);

	void setCustomAntiLostSwitchReply(boolean replyState);

	void setHandModeReply(boolean replyState);

	void setSportGoalReply(boolean replyState);

	void setUpHandGestrueReply(boolean replyState);

	/** User-info answer frame 0x03 0x81: true when the band took the user info of setUserinfo. */
	void setUserInfoReply(boolean replyState);

	void setMaxHeartRateEarlyWarningReply();

	void getMacAddressReply(boolean replyState);

	void setMusicOnoffReply(boolean replyState);
}
