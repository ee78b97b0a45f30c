/*
 * Declares the callbacks by which the library hands device data and setting read-backs to the
 * application layer, one method per kind of data. Because it extends ManagerCallbacks, an
 * implementation must also provide those methods.
 */
package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.BloodOxygen;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.listener.ManagerCallbacks;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;

import java.util.List;

/**
 * 设备数据处理回调
 * 应用层实现自己必要的回调方法
 */
public interface BleDataCallback extends ManagerCallbacks {

	/**
	 * 心率数据回调
	 */
	void onHeartrateReceived(List<Heartrate> item);

	/**
	 * Receives a list of DisplayItem, the same type BleCommandBuilder.getDisplayBytes takes when
	 * writing the display setting.
	 */
	void onDisplayItemsReceived(List<DisplayItem> items);

	/**
	 * 查找手机回调
	 */
	void onFindPhoneReceived();

	/**
	 * 闹钟回调
	 */
	void onClockReceived(List<Alarm> array);

	/**
	 * 绑定情况
	 */
	void onBindReceived(ResultMode bindResultMode, String versionName);

	/**
	 * 血压数据回调
	 */
	void onBloodPressureReceived(List<BloodPressure> bloodPressures);

	/**
	 * 运动回调
	 */
	void onSportsDataReceived(List<Sports> sports);

	/**
	 * 睡眠数据回调
	 */
	void onSleepDataReceived(List<Sleep> sleeps);

	/**
	 * 电量回调
	 */
	void onBatteryReceived(BatteryMode chargeModes, int battery);

	/**
	 * 血氧数据回调
	 */
	void onBloodOxygenReceived(List<BloodOxygen> values);

	/**
	 * 运动目标回调
	 */
	void onTargetReceived(int target);

	/**
	 * 用户信息回调
	 */
	void onPersonReceived(Person pers);

	/**
	 * 拍照回调
	 */
	void onTakePhotoReceived();

	/**
	 * 固件升级回调
	 */
	void onOtaUpdateReceived(OtaMode state, float percent);

	/**
	 * 同步命令发送状态
	 */
	void onSyncStatusReceived(SyncStatusMode status);

	/**
	 * 提醒方式回调
	 */
	void onNoticeWaysReceived(SwithMode call, SwithMode sms);

	/**
	 * 勿扰时间段回调
	 */
	void onNotRemindReceied(NotRemind notremind);

	/**
	 * TimeStyleItem回调
	 */
	void onTimeStyleReceived(List<TimeStyleItem> items);

	/**
	 * Receives a Longsit, the type that BleCommandBuilder.getSettingLongsitBytes validates and
	 * encodes.
	 */
	void onLongsitReceived(Longsit longsit);

	/**
	 * 手势开关回调
	 */
	void onGestureSwitchReceived(SwithMode switchs, SwithMode screens);

	/**
	 * 心率报警回调
	 */
	void onHeartrateAlarmReceived(SwithMode swith, int beats);

	/**
	 * 全天心率检测回调
	 */
	void onAlldayHeartrateReceived(SwithMode swith, int beats);

	/**
	 * Receives MsgSwith entries, the same type passed to
	 * BleCommandBuilder.getMessagePushSwitchBytes.
	 */
	void onMessageSwitchReceived(List<MsgSwith> msgSwitchs);

	/**
	 * Reports a test outcome as a success flag plus a message string.
	 */
	void onTestDataReceived(boolean isSuccess, String message);

}
