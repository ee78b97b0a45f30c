/*
 * Turns app requests for settings, time, device info and stored step, GPS and heart-rate files
 * into action objects, and hands each one to the shared ActionQueue singleton. Most methods follow
 * the same path: check the arguments, build the action with new or newInstance, attach the
 * ResultCallback (plus a ProgressCallback for file transfers), then return what addAction returns.
 * When a check fails, reportFailure hands the callback to TaskExecutor inside an ErrorPoster, and
 * the method returns false without queuing anything. Data from the watch reaches the caller
 * through the callback, never through the boolean. The two deprecated GPS methods and the
 * two-argument getGpsCountData leave this path.
 */
package com.zalvelio.sportwatch.ble;

import android.content.Context;
import android.text.format.DateFormat;

import com.zalvelio.sportwatch.ble.action.s3.CustomTimeAction;
import com.zalvelio.sportwatch.ble.action.s3.S3PointerTimeAction;
import com.zalvelio.sportwatch.ble.action.s3.S3ResultStateAction;
import com.zalvelio.sportwatch.ble.action.device.ClearMatchCodeAction;
import com.zalvelio.sportwatch.ble.action.device.DeviceStatusAction;
import com.zalvelio.sportwatch.ble.action.device.GpsOpenStatusAction;
import com.zalvelio.sportwatch.ble.action.device.ReadWatchIdAction;
import com.zalvelio.sportwatch.ble.action.device.SendMatchCodeAction;
import com.zalvelio.sportwatch.ble.action.device.WatchTimeAction;
import com.zalvelio.sportwatch.ble.action.bpm.BpmFileAction;
import com.zalvelio.sportwatch.ble.action.bpm.BpmFileRangeAction;
import com.zalvelio.sportwatch.ble.action.bpm.BpmSummaryAction;
import com.zalvelio.sportwatch.ble.action.bpm.entity.BpmFileData;
import com.zalvelio.sportwatch.ble.action.bpm.entity.BpmFileInfo;
import com.zalvelio.sportwatch.ble.action.bpm.entity.BpmRange;
import com.zalvelio.sportwatch.ble.action.setting.command.AltitudeAction;
import com.zalvelio.sportwatch.ble.action.setting.command.BirthdayClockAction;
import com.zalvelio.sportwatch.ble.action.setting.command.ChangeWatchIdAction;
import com.zalvelio.sportwatch.ble.action.setting.command.DayClockAction;
import com.zalvelio.sportwatch.ble.action.setting.command.HrWarningAction;
import com.zalvelio.sportwatch.ble.action.setting.command.LongSeatRemindAction;
import com.zalvelio.sportwatch.ble.action.setting.command.NewPhoneInfoAction;
import com.zalvelio.sportwatch.ble.action.setting.command.OpenRemindAction;
import com.zalvelio.sportwatch.ble.action.setting.command.PaceSpeedAction;
import com.zalvelio.sportwatch.ble.action.setting.command.SettingStringAction;
import com.zalvelio.sportwatch.ble.action.setting.command.SportRemindTimeAction;
import com.zalvelio.sportwatch.ble.action.setting.command.SportTargetAction;
import com.zalvelio.sportwatch.ble.action.setting.command.SportTypeAction;
import com.zalvelio.sportwatch.ble.action.setting.command.TimeSetAction;
import com.zalvelio.sportwatch.ble.action.gps.GpsCheckinAction;
import com.zalvelio.sportwatch.ble.action.gps.GpsCountAction;
import com.zalvelio.sportwatch.ble.action.gps.GpsLocusAction;
import com.zalvelio.sportwatch.ble.action.gps.GpsNewDataCheckAction;
import com.zalvelio.sportwatch.ble.action.gps.GpsSummaryAction;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsCheckinRecord;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsFileInfo;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsLocusFile;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsLocusPoint;
import com.zalvelio.sportwatch.ble.action.entity.DeviceTypeStatus;
import com.zalvelio.sportwatch.ble.action.entity.WatchTime;
import com.zalvelio.sportwatch.ble.action.step.StepCheckinAction;
import com.zalvelio.sportwatch.ble.action.step.StepCountAction;
import com.zalvelio.sportwatch.ble.action.step.StepDataAction;
import com.zalvelio.sportwatch.ble.action.step.StepNewDataCheckAction;
import com.zalvelio.sportwatch.ble.action.step.StepSummaryAction;
import com.zalvelio.sportwatch.ble.action.step.entity.StepCheckinRecord;
import com.zalvelio.sportwatch.ble.action.step.entity.StepCountRecord;
import com.zalvelio.sportwatch.ble.action.step.entity.StepFileInfo;
import com.zalvelio.sportwatch.ble.action.step.entity.StepRecord;
import com.zalvelio.sportwatch.ble.callback.ProgressCallback;
import com.zalvelio.sportwatch.ble.callback.ResultCallback;
import com.zalvelio.sportwatch.ble.util.ParamChecker;
import com.zalvelio.sportwatch.ble.util.TaskExecutor;

import java.util.List;
import java.util.Map;

public class BleCommands {

	/**
	 * 检查手表/手环设备是否处于结果状态
	 * 
	 * @param callback
	 */
	public static boolean checkS3IsResultState(final ResultCallback<Boolean> callback) {
		// There are no arguments to check, so this method never takes the reportFailure path.
		S3ResultStateAction s3ResultStateAction = new S3ResultStateAction();
		s3ResultStateAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(s3ResultStateAction);
	}

	/**
	 * 设置手表指针时间
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param callback
	 */
	public static boolean userSetS3WatchPointerTimeExt(int year, int month, int day, final ResultCallback<Boolean> callback) {
		// The year, month and day go to S3PointerTimeAction with no range check here, unlike the
		// checks in userSetCustomTime.
		S3PointerTimeAction s3PointerTimeAction = S3PointerTimeAction.newInstance(year, month, day);
		s3PointerTimeAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(s3PointerTimeAction);
	}

	/**
	 * 设置用户个人信息之身高
	 * 
	 * @param height
	 */
	public static boolean userSetHeight(int height, final ResultCallback<Boolean> callback) {
		// Only negative heights are rejected, so zero and every positive value reach the action
		// unchanged.
		if (height < 0) {
			reportFailure(callback);
			return false;
		}
		// The first argument is the command prefix, the second the value, and the third the prefix
		// with OK appended. The weight and step-length setters below use the same shape with UW
		// and UP.
		SettingStringAction heightSetAction = SettingStringAction.newInstance("UH", height, "UHOK");
		heightSetAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(heightSetAction);
	}

	/**
	 * 设置用户个人信息之体重
	 * 
	 * @param weight
	 */
	public static boolean userSetWeight(int weight, final ResultCallback<Boolean> callback) {
		// Same rule as height: a negative weight is reported as a failure, but zero is accepted.
		if (weight < 0) {
			reportFailure(callback);
			return false;
		}
		SettingStringAction weightSetAction = SettingStringAction.newInstance("UW", weight, "UWOK");
		weightSetAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(weightSetAction);
	}

	/**
	 * 设置用户个人信息之步幅
	 * 
	 * @param stepLen
	 */
	public static boolean userSetStepLen(int stepLen, final ResultCallback<Boolean> callback) {
		if (stepLen < 0) {
			reportFailure(callback);
			return false;
		}
		SettingStringAction setAction = SettingStringAction.newInstance("UP", stepLen, "UPOK");
		setAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(setAction);
	}

	/**
	 * 设置用户个人信息之性别
	 * 
	 * @param isMale
	 */
	public static boolean userSetSex(boolean isMale, final ResultCallback<Boolean> callback) {
		// The sex is built into the prefix itself, giving USE for male and USD for female, so the
		// numeric value is fixed at 0.
		SettingStringAction setAction = SettingStringAction.newInstance(new StringBuilder("US").append((isMale) ? "E" : "D").toString(), 0, "USOK");
		setAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(setAction);
	}

	/**
	 * 设置用户个人信息之出生日期定时器
	 * 
	 * @param enable
	 */
	public static boolean userSetBirthdayClock(boolean enable, String time, final ResultCallback<Boolean> callback) {
		// The time string must match MM:dd:HH:mm as judged by ParamChecker; on a mismatch the
		// failure goes to the callback and nothing is queued.
		if (!ParamChecker.isValidFormat(time, "MM:dd:HH:mm")) {
			reportFailure(callback);
			return false;
		}
		BirthdayClockAction birthdayClockAction = BirthdayClockAction.newInstance(enable, time);
		birthdayClockAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(birthdayClockAction);
	}

	/**
	 * 设置用户个人信息之每天启动定时器
	 * 
	 * @param enable
	 */
	public static boolean userSetDayClock(boolean enable, String time, final ResultCallback<Boolean> callback) {
		// Same check as the birthday clock, but with the shorter HH:mm pattern.
		if (!ParamChecker.isValidFormat(time, "HH:mm")) {
			reportFailure(callback);
			return false;
		}
		DayClockAction dayClockAction = DayClockAction.newInstance(enable, time);
		dayClockAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(dayClockAction);
	}

	/**
	 * 设置用户个人信息之久坐提醒
	 * 
	 * @param enable
	 * @param from
	 * @param to
	 */
	public static boolean userSetLongSeatRemind(boolean enable, int from, int to, final ResultCallback<Boolean> callback) {
		// Accepts whole hours with 0 <= from < to <= 24, so from is at most 23 and to is at least
		// 1. An empty span such as 8 to 8 is rejected.
		if (from >= to || from < 0 || to > 24) {
			reportFailure(callback);
			return false;
		}
		String fromStr = null;
		// Hours below 10 are padded to two digits: from 9 and to 18 become 09:00 and 18:00, and to
		// 24 gives 24:00.
		if (from < 10) {
			fromStr = "0" + from;
		} else {
			fromStr = String.valueOf(from);
		}

		String toStr = null;
		if (to < 10) {
			toStr = "0" + to;
		} else {
			toStr = String.valueOf(to);
		}
		LongSeatRemindAction longSeatRemindAction = LongSeatRemindAction.newInstance(enable, fromStr + ":00", toStr + ":00");
		longSeatRemindAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(longSeatRemindAction);
	}

	/**
	 * 设置用户个人信息之打开时空呼
	 * 
	 * @param enable
	 */
	public static boolean userOpenCallRemind(boolean enable, final ResultCallback<Boolean> callback) {
		// Uses the same action class as the report-time switch below; only the AP and APOK pair
		// differs.
		OpenRemindAction openRemindAction = OpenRemindAction.newInstance(enable, "AP", "APOK");
		openRemindAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(openRemindAction);
	}

	/**
	 * 设置用户个人信息之打开报时
	 * 
	 * @param enable
	 */
	public static boolean userOpenReportime(boolean enable, final ResultCallback<Boolean> callback) {
		// Same as the call reminder, with the ACC and ACCOK pair.
		OpenRemindAction openRemindAction = OpenRemindAction.newInstance(enable, "ACC", "ACCOK");
		openRemindAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(openRemindAction);
	}

	/**
	 * 设置用户个人信息之同步手机系统时间
	 * 
	 * @param callback
	 */
	public static boolean userSetTime(final ResultCallback<Boolean> callback) {
		// Sets isOK to true and lets the next overload choose the clock format.
		return userSetTime(true, callback);
	}

	/**
	 * Reads the phone's 12- or 24-hour preference through the Context returned by
	 * ActionQueue.getContext(), so the format sent depends on that Context.
	 */
	public static boolean userSetTime(boolean isOK, final ResultCallback<Boolean> callback) {
		final Context context = ActionQueue.getContext();
		return userSetTime(DateFormat.is24HourFormat(context), isOK, callback);
	}

	/**
	 * Last overload of the chain; both flags go straight into TimeSetAction.
	 */
	public static boolean userSetTime(boolean is24HourFormat, boolean isOK, final ResultCallback<Boolean> callback) {
		TimeSetAction timeSetAction = TimeSetAction.newInstance(is24HourFormat, isOK);
		timeSetAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(timeSetAction);
	}

	/**
	 * 设置用户个人信息之自定义时间
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * @param timeZone
	 * @param isPointerTime
	 * @param isCallbackSync
	 * @param callback
	 */
	public static boolean userSetCustomTime(final short year, final int month, final int day, final int hour, final int minute, final int second, final short timeZone, final boolean isPointerTime, final boolean isCallbackSync,
			final ResultCallback<Boolean> callback) {
		// The accepted ranges are year >= 1970, month 0 to 12, day 0 to 31, hour 0 to 23, and
		// minute and second 0 to 59. timeZone and the two flags are not checked, and day is not
		// compared with the month, so 31 February passes.
		if (year < 1970 || month > 12 || month < 0 || day < 0 || day > 31 || hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
			reportFailure(callback);
			return false;
		}
		CustomTimeAction customTimeAction = CustomTimeAction.newInstance(year, month, day, hour, minute, second, timeZone, isPointerTime, isCallbackSync);
		customTimeAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(customTimeAction);
	}

	/**
	 * 读取手表名
	 * 
	 * @param callback
	 */
	public static boolean readWatchIdName(final ResultCallback<String> callback) {
		// The watch name arrives as a String in the callback; there is nothing to validate.
		ReadWatchIdAction action = new ReadWatchIdAction();
		action.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(action);
	}

	/**
	 * 查询手表时间
	 * 
	 * @param callback
	 */
	public static boolean getWatchTime(final ResultCallback<WatchTime> callback) {
		WatchTimeAction watchTimeAction = new WatchTimeAction();
		watchTimeAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(watchTimeAction);
	}

	/**
	 * 改名（设置/修改手表ID）
	 * 
	 * @param newWatchId
	 * @param callback
	 */
	public static boolean changeWatchId(String newWatchId, final ResultCallback<Boolean> callback) {
		// newWatchId goes to ChangeWatchIdAction with no null or length check here.
		ChangeWatchIdAction action = ChangeWatchIdAction.newInstance(newWatchId);
		action.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(action);
	}

	/**
	 * 通知手机信息
	 * 
	 * @param callback
	 */
	public static boolean newPhoneInfo(final ResultCallback<Boolean> callback) {
		NewPhoneInfoAction action = new NewPhoneInfoAction();
		action.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(action);
	}

	/**
	 * 读取手表配对码
	 * 
	 * @param callback
	 */
	public static boolean sendMatchCode(final ResultCallback<String> callback) {
		SendMatchCodeAction action = new SendMatchCodeAction();
		action.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(action);
	}

	/**
	 * 清除手表配对码
	 */
	public static boolean clearMatchCode(final ResultCallback<String> callback) {
		// Like sendMatchCode, this method's callback receives a String rather than the Boolean
		// used by the setters.
		ClearMatchCodeAction clearMatchCodeAction = new ClearMatchCodeAction();
		clearMatchCodeAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(clearMatchCodeAction);
	}

	/**
	 * 设置运动目标
	 */
	public static boolean sportSetSportTarget(boolean enable, final int km, final ResultCallback<Boolean> callback) {
		// km is multiplied by 10 with no range check, so 42 gives 420. The short cast keeps only
		// 16 bits, so values above 3276 wrap.
		int distance = (int) (10.0f * (float) km);
		SportTargetAction sportTargetAction = SportTargetAction.newInstance(enable, (short) distance);
		sportTargetAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(sportTargetAction);
	}

	/**
	 * 设置心率报警区间
	 */
	public static boolean sportSetHRWarning(boolean enable, int lowBpm, int highBpm, final ResultCallback<Boolean> callback) {
		// Only lowBpm >= 50 and highBpm <= 220 are enforced. For example, 60 to 180 passes, while
		// 45 to 180 is reported as a failure.
		if (lowBpm < 50 || highBpm > 220) {
			reportFailure(callback);
			return false;
		}
		HrWarningAction heartProtector = HrWarningAction.newInstance(enable, lowBpm, highBpm);
		heartProtector.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(heartProtector);
	}

	/**
	 * 设置运动类型
	 * 
	 * @param type
	 */
	public static boolean sportSetSportType(int type, final ResultCallback<Boolean> callback) {
		// Only sport types 0 and 1 are accepted.
		if (type < 0 || type > 1) {
			reportFailure(callback);
			return false;
		}
		SportTypeAction sportTypeAction = SportTypeAction.newInstance(type);
		sportTypeAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(sportTypeAction);
	}

	/**
	 * 设置速度区间
	 * 
	 * @param min
	 *            最小速度
	 * @param max
	 *            最大速度
	 */
	public static boolean sportSetPaceSpeed(boolean enable, int min, int max, final ResultCallback<Boolean> callback) {
		// Out-of-range ends are clamped rather than rejected, so min 3 with max 80 is sent as 5
		// and 60.
		if (min < 5) {
			min = 5;
		}
		if (max > 60) {
			max = 60;
		}
		// This check runs after clamping. Min 70 with max 80 becomes 70 and 60 and fails; equal
		// ends also fail.
		if (min >= max) {
			reportFailure(callback);
			return false;
		}
		PaceSpeedAction paceSpeedAction = PaceSpeedAction.newInstance(enable, min, max);
		paceSpeedAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(paceSpeedAction);
	}

	/**
	 * 设置运动每公里提醒
	 * 
	 * @param enable
	 *            是否打开
	 * @param km
	 *            公里数单位是0.5公里（km）
	 */
	public static boolean sportSetAutoKMCheckin(boolean enable, final float km, final ResultCallback<Boolean> callback) {
		// The 0 to 5 km range is checked even when enable is false.
		if (km < 0.0f || km > 5.0d) {
			reportFailure(callback);
			return false;
		}
		int n0 = 0;
		if (enable) {
			// The value counts whole half-kilometre steps, truncated toward zero: 2.3 km gives 4.6
			// and is sent as 4, and 5 km is sent as 10. When disabled, the count stays 0.
			n0 = (int) (km / 0.5f);
		}

		// With enable false, this request is identical to sportSet1KMRemind(false): prefix
		// ST1KMPACED with value 0.
		SettingStringAction setStringAction = SettingStringAction.newInstance("ST1KMPACED", n0, "ST1KMPACEOK");
		setStringAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(setStringAction);
	}

	/**
	 * 设置运动1公里提醒
	 * 
	 * @param callback
	 */
	public static boolean sportSet1KMRemind(boolean enable, final ResultCallback<Boolean> callback) {
		// Enabling sends ST1KMPACEE and disabling sends ST1KMPACED, both with value 0 and
		// ST1KMPACEOK as the third argument.
		SettingStringAction setStringAction = SettingStringAction.newInstance(new StringBuilder("ST1KMPACE").append((enable) ? "E" : "D").toString(), 0, "ST1KMPACEOK");
		setStringAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(setStringAction);
	}

	/**
	 * 设置高度
	 * 
	 * @param altitute
	 */
	public static boolean sportSetAltitute(final int altitute, final ResultCallback<Boolean> callback) {
		// The altitude goes to AltitudeAction unchecked, so negative values pass through.
		AltitudeAction altitudeAction = AltitudeAction.newInstance(altitute);
		altitudeAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(altitudeAction);
	}

	/**
	 * 定时运动提醒
	 */
	public static boolean sportSetSportRemindTime(boolean enable, final String time, final ResultCallback<Boolean> callback) {
		// Uses the same HH:mm format check as the day clock.
		if (!ParamChecker.isValidFormat(time, "HH:mm")) {
			reportFailure(callback);
			return false;
		}
		SportRemindTimeAction sportRemindTimeAction = SportRemindTimeAction.newInstance(enable, time);
		sportRemindTimeAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(sportRemindTimeAction);
	}

	// sync data
	// -------------------------------------------------

	/**
	 * 读取计步的所有文件名
	 * 
	 * @param callback
	 */
	public static boolean getStepSummaryList(final boolean isNeedAllSummaryNameList, final ResultCallback<List<StepFileInfo>> callback) {
		// The flag is passed on unchanged. The StepFileInfo entries delivered to the callback are
		// the inputs that getStepData, getStepCheckinData and getStepCountData take.
		StepSummaryAction stepSummaryAction = StepSummaryAction.newInstance(isNeedAllSummaryNameList);
		stepSummaryAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(stepSummaryAction);
	}

	/**
	 * 读取计步数据
	 * 
	 * @param info
	 * @param callback
	 * @param progressCallback
	 */
	public static boolean getStepData(final StepFileInfo info, final boolean isCheckinSync, final ResultCallback<StepRecord> callback, final ProgressCallback progressCallback) {
		// A null file info is reported as a failure before any action is built.
		if (info == null) {
			reportFailure(callback);
			return false;
		}
		StepDataAction stepDataAction = StepDataAction.newInstance(info, isCheckinSync);
		stepDataAction.setResultCallback(callback);
		stepDataAction.setProgressCallback(progressCallback);
		return ActionQueue.getInstance().addAction(stepDataAction);
	}

	/**
	 * Like getStepData, but queues a StepCheckinAction whose result is a map from String keys to
	 * StepCheckinRecord.
	 */
	public static boolean getStepCheckinData(final StepFileInfo info, final ResultCallback<Map<String, StepCheckinRecord>> callback, final ProgressCallback progressCallback) {
		if (info == null) {
			reportFailure(callback);
			return false;
		}
		StepCheckinAction checkinSync = StepCheckinAction.newInstance(info);
		checkinSync.setResultCallback(callback);
		checkinSync.setProgressCallback(progressCallback);
		return ActionQueue.getInstance().addAction(checkinSync);
	}

	/**
	 * 计步统计命令
	 * 
	 * @param info
	 * @param callback
	 */
	public static boolean getStepCountData(final StepFileInfo info, final ResultCallback<StepCountRecord> callback) {
		// Sets isCheckinSync to false.
		return getStepCountData(info, false, callback);
	}

	public static boolean getStepCountData(final StepFileInfo info, final boolean isCheckinSync, final ResultCallback<StepCountRecord> callback) {
		if (info == null) {
			reportFailure(callback);
			return false;
		}
		StepCountAction stepCountAction = StepCountAction.newInstance(info, isCheckinSync);
		stepCountAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(stepCountAction);
	}

	/**
	 * 检查是否有新的计步数据
	 * 
	 * @param callback
	 */
	public static boolean checkStepNewData(final ResultCallback<Boolean> callback) {
		StepNewDataCheckAction stepNewDataCheckAction = StepNewDataCheckAction.newInstance();
		stepNewDataCheckAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(stepNewDataCheckAction);
	}

	/**
	 * 读取手表设备类型和状态
	 * 
	 * @param callback
	 */
	public static boolean getDeviceTypeAndStatus(final ResultCallback<DeviceTypeStatus> callback) {
		// The two-argument getGpsCountData also calls this method, passing its own
		// ActionResultCallback instead of a caller's callback.
		DeviceStatusAction deviceStatusCommand = new DeviceStatusAction();
		deviceStatusCommand.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(deviceStatusCommand);
	}

	/**
	 * 检查是否有新的GPS数据
	 * 
	 * @param callback
	 */
	public static boolean checkGpsNewData(final ResultCallback<Boolean> callback) {
		GpsNewDataCheckAction gpsNewDataCheckAction = GpsNewDataCheckAction.newInstance();
		gpsNewDataCheckAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(gpsNewDataCheckAction);
	}

	/**
	 * 读取GPS统计数据
	 * 
	 * @param info
	 * @param callback
	 */
	public static boolean getGpsCountData(final GpsFileInfo info, final ResultCallback<GpsLocusFile> callback) {
		// Instead of queuing a GpsCountAction, this overload queues a device type and status
		// query. Its DeviceTypeStatus result goes to an ActionResultCallback that holds info and
		// the caller's callback, so the returned boolean covers only that status query.
		if (info == null) {
			reportFailure(callback);
			return false;
		}
		ActionResultCallback actionCallback = new ActionResultCallback(info, callback);
		return getDeviceTypeAndStatus(actionCallback);
	}

	/**
	 * Queues GpsCountAction directly with the given isCheckinSync flag, without the status query.
	 */
	public static boolean getGpsCountData(final GpsFileInfo info, final boolean isCheckinSync, final ResultCallback<GpsLocusFile> callback) {
		if (info == null) {
			reportFailure(callback);
			return false;
		}
		GpsCountAction gpsCountSync = GpsCountAction.newInstance(info, isCheckinSync);
		gpsCountSync.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(gpsCountSync);
	}

	/**
	 * Same shape as getStepCheckinData, but the result is a list of GpsCheckinRecord.
	 */
	public static boolean getGpsCheckinData(final GpsFileInfo info, final ResultCallback<List<GpsCheckinRecord>> callback, final ProgressCallback progressCallback) {
		if (info == null) {
			reportFailure(callback);
			return false;
		}
		GpsCheckinAction gpsCheckinSync = GpsCheckinAction.newInstance(info);
		gpsCheckinSync.setResultCallback(callback);
		gpsCheckinSync.setProgressCallback(progressCallback);
		return ActionQueue.getInstance().addAction(gpsCheckinSync);
	}

	/**
	 * 读取GPS轨迹数据
	 * 
	 * @param info
	 * @param callback
	 * @param progressCallback
	 */
	public static boolean getGpsLocusData(final GpsLocusFile info, final ResultCallback<GpsLocusPoint> callback, final ProgressCallback progressCallback) {
		if (info == null) {
			reportFailure(callback);
			return false;
		}
		// The action gets both the file-name holder and the whole GpsLocusFile. Callers get
		// GpsLocusFile objects through the callback of getGpsCountData.
		GpsLocusAction gpsLocusAction = GpsLocusAction.newInstance(info.getFileNameHolder(), info);
		gpsLocusAction.setResultCallback(callback);
		gpsLocusAction.setProgressCallback(progressCallback);
		return ActionQueue.getInstance().addAction(gpsLocusAction);
	}

	/**
	 * 读取GPS轨迹数据，过滤无效数据
	 * 
	 * @param info
	 * @param callback
	 * @param progressCallback
	 */
	public static boolean getGpsLocusDataFilteInvalidData(final GpsLocusFile info, final ResultCallback<GpsLocusPoint> callback, final ProgressCallback progressCallback) {
		if (info == null) {
			reportFailure(callback);
			return false;
		}
		// The only difference from getGpsLocusData is that a ReceiveCallback wraps the caller's
		// callback before the action receives it.
		GpsLocusAction gpsLocusAction = GpsLocusAction.newInstance(info.getFileNameHolder(), info);
		gpsLocusAction.setResultCallback(new ReceiveCallback(callback));
		gpsLocusAction.setProgressCallback(progressCallback);
		return ActionQueue.getInstance().addAction(gpsLocusAction);
	}

	/**
	 * 获取GPS文件名
	 * 
	 * @param callback
	 */
	public static boolean getGpsSummaryList(final ResultCallback<List<GpsFileInfo>> callback) {
		GpsSummaryAction gpsSummaryAction = GpsSummaryAction.newInstance();
		gpsSummaryAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(gpsSummaryAction);
	}

	/**
	 * Queues no action and returns true in every case; any effect comes from constructing
	 * GpsFileStartCallback, whose reference is not kept.
	 */
	@Deprecated
	public static boolean getGpsFileStart(final ResultCallback<Boolean> callback) {
		new GpsFileStartCallback(callback);
		return true;
	}

	/**
	 * As with getGpsFileStart, nothing is queued, true is returned, and the SuccessCallbackThread
	 * reference is not kept.
	 */
	@Deprecated
	public static boolean getGpsFileEnd(final ResultCallback<Boolean> callback) {
		new SuccessCallbackThread(callback);
		return true;
	}

	// bpm
	public static boolean getBPMSummaryList(final ResultCallback<List<BpmFileInfo>> callback) {
		// The BpmFileInfo entries delivered to the callback are the inputs for the two BPM file
		// readers below.
		BpmSummaryAction action = BpmSummaryAction.newInstance();
		action.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(action);
	}

	/**
	 * A null file info is reported as a failure; otherwise both callbacks are attached before
	 * queuing.
	 */
	public static boolean getBPMFileData(final BpmFileInfo info, final ResultCallback<BpmFileData> callback, final ProgressCallback progressCallback) {
		if (info == null) {
			reportFailure(callback);
			return false;
		}
		BpmFileAction action = BpmFileAction.newInstance(info);
		action.setResultCallback(callback);
		action.setProgressCallback(progressCallback);
		return ActionQueue.getInstance().addAction(action);
	}

	/**
	 * Rejects a null info, or a start and end pair that ParamChecker.isValidRange refuses, before
	 * building the range action.
	 */
	public static boolean getBPMFileRangeData(final BpmFileInfo info, final BpmRange start, final BpmRange end, final ResultCallback<BpmFileData> callback, final ProgressCallback progressCallback) {
		if (info == null || !ParamChecker.isValidRange(start, end)) {
			reportFailure(callback);
			return false;
		}
		BpmFileRangeAction action = BpmFileRangeAction.newInstance(info, start, end);
		action.setResultCallback(callback);
		action.setProgressCallback(progressCallback);
		return ActionQueue.getInstance().addAction(action);
	}

	/**
	 * 获取GPS开关状态
	 * 
	 * @param callback
	 */
	public static boolean getGpsOpenStatus(final ResultCallback<Boolean> callback) {
		// Takes no arguments and always builds the action; the open or closed state arrives as a
		// Boolean.
		GpsOpenStatusAction gpsOpenStatusAction = new GpsOpenStatusAction();
		gpsOpenStatusAction.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(gpsOpenStatusAction);
	}

	/**
	 * 设置心率自动测量时间（0-255）
	 */
	public static boolean userSetHeartMonitorAutoTime(int minute, final ResultCallback<Boolean> callback) {
		// Minutes from 0 through 255 inclusive are accepted. The third argument, SHEARTAUTOTIMEOK,
		// is not the prefix with OK appended.
		if (minute < 0 || minute > 255) {
			reportFailure(callback);
			return false;
		}
		SettingStringAction settingStringCommand = SettingStringAction.newInstance("SHEARTAUTO", minute, "SHEARTAUTOTIMEOK");
		settingStringCommand.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(settingStringCommand);
	}

	/**
	 * 设置心率开关
	 * 
	 * @param isON
	 */
	public static boolean userSetHeartMonitorSwitch(boolean isON, final ResultCallback<Boolean> callback) {
		// Builds SHEARTON or SHEARTOFF, with the matching SHEARTONOK or SHEARTOFFOK as the third
		// argument.
		SettingStringAction settingStringCommand = SettingStringAction.newInstance(new StringBuilder("SHEART").append((isON) ? "ON" : "OFF").toString(), 0,
				new StringBuilder("SHEART").append((isON) ? "ON" : "OFF").append("OK").toString());
		settingStringCommand.setResultCallback(callback);
		return ActionQueue.getInstance().addAction(settingStringCommand);
	}

	/**
	 * Shared path for rejected arguments: the callback is wrapped in an ErrorPoster and submitted
	 * to TaskExecutor rather than invoked directly here, and the calling method then returns
	 * false.
	 */
	private static <T> void reportFailure(final ResultCallback<T> callback) {
		TaskExecutor.getInstance().execute(new ErrorPoster(callback));
	}
}
