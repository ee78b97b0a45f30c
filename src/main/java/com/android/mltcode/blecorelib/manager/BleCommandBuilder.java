/*
 * Turns app-level settings and requests into the byte packets sent to the band, as static methods
 * that each delegate to one shared CommandEncoder held in a static field. The write methods for
 * person info, vibration alarms, long-sit, do-not-disturb, step goal and all-day heart rate check
 * their arguments first. On the first bad value they log an error under the "DataManager" tag and
 * return null, so callers must test for null before sending. Enum arguments are reduced to their
 * ordinal, so the order of constants in each mode enum fixes the value put on the wire. Methods
 * returning ArrayList hand back several byte arrays rather than one.
 */
package com.android.mltcode.blecorelib.manager;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.encoder.CommandEncoder;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.NoticeLevelMode;
import com.android.mltcode.blecorelib.mode.ResetMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncDataMode;
import com.android.mltcode.blecorelib.mode.TakePhotoMode;
import com.android.mltcode.blecorelib.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 命令构建者
 */
public class BleCommandBuilder {

	/**
	 * Shared by every builder method; the class keeps no other state, so the output depends only
	 * on this encoder and the arguments.
	 */
	private static CommandEncoder commandEncoder = new CommandEncoder();


	/**
	 * 绑定命令
	 */
	public static byte[] getBindDeviceBytes(String address, String pwd, boolean isResponse) {
		return commandEncoder.buildBindCommand(address, pwd, isResponse);
	}

	/**
	 * 解绑命令
	 */
	public static byte[] getUnBindDeviceBytes(boolean requireReturnValue, boolean releaseBind) {
		return commandEncoder.buildUnbindCommand(requireReturnValue, releaseBind);
	}

	// 运动数据
	public static byte[] getSportBytes(boolean isRes) {
		// Read commands differ only in the selector byte given to buildReadCommand: 1 here, 4 for
		// heart rate, 2 for sleep, 32 for battery and 64 for version.
		return commandEncoder.buildReadCommand((byte) 1, isRes);
	}

	/**
	 * 读心率命令
	 */
	public static byte[] getHeartrateBytes(boolean isRes) {
		return commandEncoder.buildReadCommand((byte) 4, isRes);
	}


	// 睡眠数据
	public static byte[] getSleepBytes(boolean isRes) {
		return commandEncoder.buildReadCommand((byte) 2, isRes);
	}

	/**
	 * 读取组合数据
	 */
	public static byte[] getCombinationDataBytes(int index, boolean isRes) {
		// The int is narrowed to a byte, keeping only its low 8 bits, so 257 sends the same
		// selector as 1 and values above 127 become negative bytes.
		return commandEncoder.buildReadCommand((byte) index, isRes);
	}

	/**
	 * 读取电量
	 */
	public static byte[] getBatteryBytes(boolean isRes) {
		return commandEncoder.buildReadCommand((byte) 32, isRes);
	}

	/**
	 * 读取固件版本
	 */
	public static byte[] getVersionBytes(boolean isRes) {
		return commandEncoder.buildReadCommand((byte) 64, isRes);
	}

	/**
	 * 读取全部数据
	 */
	public static byte[] getAllDataBytes(boolean withResponse) {
		// 7 equals 1|2|4, the sport, sleep and heart-rate selectors used above.
		return commandEncoder.buildReadCommand((byte) 7, withResponse);
	}

	/**
	 * 写用户信息
	 */
	public static byte[] getWritePersonInfoBytes(Person persion, boolean isRes) {
		// Each check rejects a missing or non-positive field and stops at the first failure; sex
		// is not checked and is sent as its enum ordinal.
		if (persion == null) {
			LogUtil.e("DataManager", "persion == null");
			return null;
		}
		if (persion.getAge() <= 0) {
			LogUtil.e("DataManager", "age <= 0");
			return null;
		}
		if (persion.getHeight() <= 0) {
			LogUtil.e("DataManager", "hegiht <= 0");
			return null;
		}
		if (persion.getWalkUnit() <= 0) {
			LogUtil.e("DataManager", "walkUnit <= 0");
			return null;
		}
		if (persion.getWeight() <= 0) {
			LogUtil.e("DataManager", "weight <= 0");
			return null;
		}
		return commandEncoder.buildPersonInfoCommand(persion.getSex().ordinal(), persion.getAge(), persion.getWalkUnit(), persion.getHeight(),
				persion.getWeight(), isRes);
	}

	/**
	 * 读用户信息
	 */
	public static byte[] getReadPersonInfoBytes(boolean isRes) {
		return commandEncoder.buildReadPersonInfoCommand(isRes);
	}

	/**
	 * 测试命令
	 */
	public static byte[] getTestCommandBytes(byte commad, byte data[]) {
		// Test commands are always built without requesting a response.
		return commandEncoder.buildTestCommand(commad, data, false);
	}

	/**
	 * 写时间协议
	 */
	public static byte[] getWriteSysTimeBytes(boolean isRes) {
		return commandEncoder.buildSystemTimeCommand(isRes);
	}

	/**
	 * 写设置闹钟
	 */
	public static byte[] getWriteAlarmInfoBytes(List<Alarm> list, boolean isRes) {
		// Unlike the vibration variant below, this passes the list unchecked, so null, empty or
		// out-of-range alarms reach the encoder as given.
		return commandEncoder.buildAlarmCommand(list, isRes);
	}


	/**
	 * 读闹钟
	 */
	public static byte[] getReadAlarmInfoBytes(boolean isRes) {
		return commandEncoder.buildReadAlarmCommand(isRes);
	}

	/**
	 * 写设置闹钟提醒震动次数
	 */
	public static ArrayList<byte[]> getWriteAlarmInfoSetVibrationBytes(List<Alarm> list, boolean isRes) {
		// Null and empty lists are rejected before any alarm is examined.
		if (list == null || list.size() <= 0) {
			LogUtil.e("DataManager", "List<Arlam> is empty");
			return null;
		}
		for (Alarm alarm : list) {
			if (alarm.getHour() < 0 || alarm.getHour() > 23) {
				LogUtil.e("DataManager", "hour < 0 || hour > 23 ");
				return null;
			}

			if (alarm.getMunite() < 0 || alarm.getMunite() > 59) {
				LogUtil.e("DataManager", "minute < 0 || minute > 59 ");
				return null;
			}

			if (alarm.getVibrationTime() <= 0) {
				LogUtil.e("DataManager", "vibrationTime <= 0");
				return null;
			}

			// Counts above 20 are clamped by writing back into the caller's Alarm, e.g. 30 becomes
			// 20; the change stays even if a later alarm fails and null is returned.
			if (alarm.getVibrationTime() > 20) {
				alarm.setVibrationTime((byte) 20);
			}

			// Every repeat entry must be 0 or 1; any other value rejects the whole list.
			for (byte repeat : alarm.getRepeat()) {
				if (repeat != 0 && repeat != 1) {
					LogUtil.e("DataManager", "repeat must be 0 or 1 ");
					return null;
				}
			}
		}
		return commandEncoder.buildAlarmVibrationCommands(list, isRes);
	}

	/**
	 * 读闹钟提醒震动
	 */
	public static byte[] getReadAlarmInfoSetVibrationBytes(boolean isRes) {
		return commandEncoder.buildReadAlarmVibrationCommand(isRes);
	}

	/**
	 * 写久坐命令
	 */
	public static byte[] getSettingLongsitBytes(Longsit longsit, boolean isRes) {
		if (longsit == null) {
			LogUtil.e("DataManager", "longsit == null");
			return null;
		}
		// Only each field's range is checked, not start against end, so a window such as 22:00 to
		// 06:00 passes through as given.
		if (longsit.getStartHour() < 0 || longsit.getStartHour() > 23) {
			LogUtil.e("DataManager", "startHour < 0 || startHour > 23 ");
			return null;
		}
		if (longsit.getEndHour() < 0 || longsit.getEndHour() > 23) {
			LogUtil.e("DataManager", "endHour < 0 || endHour > 23 ");
			return null;
		}
		if (longsit.getStartMin() < 0 || longsit.getStartMin() > 59) {
			LogUtil.e("DataManager", "startMinute < 0 || startMinute > 59 ");
			return null;
		}
		if (longsit.getEndMin() < 0 || longsit.getEndMin() > 59) {
			LogUtil.e("DataManager", "endMinute < 0 || endMinute > 59 ");
			return null;
		}
		// Duration only has to be positive; no upper bound is applied here.
		if (longsit.getDuration() <= 0) {
			LogUtil.e("DataManager", "duration <= 0 ");
			return null;
		}
		for (byte repeat : longsit.getRepeat()) {
			if (repeat != 0 && repeat != 1) {
				LogUtil.e("DataManager", "repeat must be 0 or 1 ");
				return null;
			}
		}
		return commandEncoder.buildLongsitCommand(longsit, isRes);
	}

	/**
	 * 读久坐
	 */
	public static byte[] getReadLongsitBytes(boolean isRes) {
		return commandEncoder.buildReadLongsitCommand(isRes);
	}

	/**
	 * 写震动
	 */
	public static byte[] getVibratBytes(SwithMode howToNotify, SwithMode screenLight, boolean isRes) {
		// Both switches are sent as ordinals, so the constant order of SwithMode decides the
		// values sent.
		return commandEncoder.buildVibrationCommand(howToNotify.ordinal(), screenLight.ordinal(), isRes);
	}

	/**
	 * 读震动
	 */
	public static byte[] getReadVibratBytes(boolean isRes) {
		return commandEncoder.buildReadVibrationCommand(isRes);
	}

	/**
	 * 写勿扰时间段
	 */
	public static byte[] getNotremindBytes(NotRemind notRemind, boolean isRes) {
		if (notRemind == null) {
			LogUtil.e("DataManager", "NotRemind == null");
			return null;
		}
		// Same range checks as the long-sit window, without the duration and repeat checks.
		if (notRemind.getStartHour() < 0 || notRemind.getStartHour() > 23) {
			LogUtil.e("DataManager", "startHour < 0 || startHour > 23 ");
			return null;
		}
		if (notRemind.getEndHour() < 0 || notRemind.getEndHour() > 23) {
			LogUtil.e("DataManager", "endHour < 0 || endHour > 23 ");
			return null;
		}
		if (notRemind.getStartMin() < 0 || notRemind.getStartMin() > 59) {
			LogUtil.e("DataManager", "startMinute < 0 || startMinute > 59 ");
			return null;
		}
		if (notRemind.getEndMin() < 0 || notRemind.getEndMin() > 59) {
			LogUtil.e("DataManager", "endMinute < 0 || endMinute > 59 ");
			return null;
		}
		return commandEncoder.buildNotRemindCommand(notRemind, isRes);
	}

	/**
	 * 读取勿扰时间段
	 */
	public static byte[] getReadNotremindBytes(boolean isRes) {
		return commandEncoder.buildReadNotRemindCommand(isRes);
	}

	/**
	 * 写抬手
	 */
	public static byte[] getWristBytes(SwithMode switch_, SwithMode color, boolean isRes) {
		return commandEncoder.buildWristCommand(switch_.ordinal(), color.ordinal(), isRes);
	}

	/**
	 * Like the wrist command but with a single switch value.
	 */
	public static byte[] getBrightScreenSwithBytes(SwithMode switchs, boolean isRes) {
		return commandEncoder.buildBrightScreenSwitchCommand(switchs.ordinal(), isRes);
	}

	/**
	 * 读取抬手
	 */
	public static byte[] getReadWristBytes(boolean isRes) {
		return commandEncoder.buildReadWristCommand(isRes);
	}

	public static byte[] getReadBrightScreenSwithBytes(boolean isRes) {
		return commandEncoder.buildReadBrightScreenSwitchCommand(isRes);
	}

	/**
	 * 写运动目标
	 */
	public static byte[] getWriteSportTargetBytes(int goalStep, boolean isRes) {
		// A goal of zero or less is rejected; there is no upper limit.
		if (goalStep <= 0) {
			LogUtil.e("DataManager", "target <= 0");
			return null;
		}
		return commandEncoder.buildSportTargetCommand(goalStep, isRes);
	}

	/**
	 * 读运动目标
	 */
	public static byte[] getReadSportTargetBytes(boolean isRes) {
		return commandEncoder.buildReadSportTargetCommand(isRes);
	}

	/**
	 * 写列表数据
	 */
	public static ArrayList<byte[]> getWriteListBytes(byte command, byte[] data) {
		// Builds several packets for one command and data block, always without a response
		// request.
		return commandEncoder.buildListCommands(command, data, false);
	}

	/**
	 * 写应答命令
	 */
	public static byte[] getWriteResponseBytes(byte command, ResultMode responseResultMode) {
		// The result mode ordinal is narrowed to a byte, and the reply itself never requests a
		// response.
		return commandEncoder.buildResponseCommand(command, (byte) responseResultMode.ordinal(), false);
	}

	/**
	 * 写恢复出厂
	 */
	public static byte[] getResetFactoryBytes(ResetMode mode, boolean isRes) {
		return commandEncoder.buildResetFactoryCommand(mode.ordinal(), isRes);
	}

	/**
	 * 同步实时数据
	 */
	public static byte[] getSyncRealdateBytes(int time, boolean isRes) {
		// The first encoder argument is fixed at 0 and time is forwarded unchanged.
		return commandEncoder.buildSyncRealDataByDateCommand(0, time, isRes);
	}

	/**
	 * 同步实时数据
	 */
	public static byte[] getSyncRealdateBytes(SyncDataMode mode, boolean isRes) {
		// SyncDataMode.ALL is sent as 0xFF instead of its ordinal; any other mode sends its
		// ordinal, e.g. the constant at position 2 sends 2.
		return commandEncoder.buildSyncRealDataCommand(mode == SyncDataMode.ALL ? 0xFF : mode.ordinal(), isRes);
	}


	/**
	 * 获取通知
	 */
	public static ArrayList<byte[]> getNotifycationBytes(MessageMode msgType, String msgContent, boolean isRes) {

		// The message content is encoded into a list of packets rather than one.
		return commandEncoder.buildNotificationCommands(msgType.ordinal(), msgContent, isRes);
	}

	/**
	 * 通知强弱
	 */
	public static byte[] getVibratLevelBytes(NoticeLevelMode level, boolean isRes) {
		return commandEncoder.buildVibrationLevelCommand(level.ordinal(), isRes);
	}

	/**
	 * 查找设备
	 */
	public static byte[] getFindDeviceBytes(boolean isRes) {
		return commandEncoder.buildFindDeviceCommand(isRes);
	}

	/**
	 * 读取显示
	 */
	public static byte[] getReadDisplayBytes(boolean isRes) {
		return commandEncoder.buildReadDisplayCommand(isRes);
	}

	/**
	 * 读取通知状态
	 */
	public static byte[] getMsgSwitchStateBytes(boolean isRes) {
		return commandEncoder.buildReadMessageSwitchCommand(isRes);
	}

	/**
	 * 读取表盘
	 */
	public static byte[] getReadTimePageBytes(boolean isRes) {
		return commandEncoder.buildReadTimePageCommand(isRes);
	}

	/**
	 * 写表盘
	 */
	public static byte[] getTimePageBytes(List<TimeStyleItem> items, boolean isRes) {
		return commandEncoder.buildTimePageCommand(items, isRes);
	}

	/**
	 * 写通知
	 */

	public static byte[] getMessagePushSwitchBytes(List<MsgSwith> item, boolean isRes) {
		return commandEncoder.buildMessageSwitchCommand(item, isRes);
	}

	/**
	 * 写显示
	 */

	public static byte[] getDisplayBytes(List<DisplayItem> displayItems, boolean isRes) {
		// The list is changed in place, sorted twice and stripped of hidden items, so it must be
		// mutable and the caller sees the result. This first sort by display-mode ordinal fixes
		// which bit each item's enabled flag takes.
		Collections.sort(displayItems, new Comparator<DisplayItem>() {
			@Override
			public int compare(DisplayItem o1, DisplayItem o2) {
				return o1.getDisplayMode().ordinal() - o2.getDisplayMode().ordinal();
			}
		});
		short enables = 0;
		int index = 0;
		for (DisplayItem item : displayItems) {
			// Bit i takes the enabled ordinal of the i-th item in mode order, e.g. ordinals 1, 0,
			// 1 give 0b101 = 5. The mask is narrowed to a short, so only the first 16 items can
			// set bits.
			enables |= ((item.getEnabled().ordinal() & 0xFF)) << index;
			index++;
		}

		// Hidden items are removed only after the mask is built, so they still contribute their
		// enabled bit, but only displayed items go into the list sent.
		Iterator<DisplayItem> iterator = displayItems.iterator();
		while (iterator.hasNext()) {
			DisplayItem item = iterator.next();
			if (!item.isDisplay()) {
				iterator.remove();
			}
		}

		//升序
		Collections.sort(displayItems, new Comparator<DisplayItem>() {
			@Override
			public int compare(DisplayItem o1, DisplayItem o2) {
				// Remaining items are passed to the encoder in ascending getIndex order,
				// independent of the mode order used for the mask.
				return o1.getIndex() - o2.getIndex();
			}
		});
		return commandEncoder.buildDisplayCommand(enables, displayItems, isRes);
	}

	/**
	 * 读取心率报警
	 */
	public static byte[] getReadHeartRateAlarmBytes(boolean isRes) {
		return commandEncoder.buildReadHeartRateAlarmCommand(isRes);
	}

	/**
	 * 读取全天心率检测
	 */
	public static byte[] getReadHeartRateAllDayBytes(boolean isRes) {
		return commandEncoder.buildReadHeartRateAllDayCommand(isRes);
	}

	/**
	 * 设置心率报警
	 */
	public static byte[] getHeartRateAlarmBytes(SwithMode onOff, int beatrate, boolean isRes) {
		// The beat rate is forwarded without any range check, unlike the all-day interval below.
		return commandEncoder.buildHeartRateAlarmCommand(onOff.ordinal(), beatrate, isRes);
	}

	/**
	 * 设置全天心率检测，间隔最大为127
	 */

	public static byte[] getHeartRateAllDayBytes(SwithMode onOff, int interval, boolean isRes) {
		// Non-positive intervals are rejected and larger ones capped, e.g. 200 is sent as 127.
		if (interval <= 0) {
			LogUtil.e("DataManager", "value <= 0 ");
			return null;
		}
		if (interval > 127)
			interval = 127;
		return commandEncoder.buildHeartRateAllDayCommand(onOff.ordinal(), interval, isRes);
	}



	public static byte[] getWriteTakePhotoStateBytes(TakePhotoMode mode, boolean isRes) {
		// The photo mode ordinal is narrowed to a byte before encoding.
		return commandEncoder.buildTakePhotoCommand((byte) mode.ordinal(), isRes);
	}
}
