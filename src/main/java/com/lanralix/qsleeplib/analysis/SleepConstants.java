/*
 * Defines the shared vocabulary of the sleep-monitoring broadcasts: one action string per kind of
 * result, the extra keys its payload is stored under, and the directory where recordings are kept.
 * SleepService registers a receiver for every ACTION_ constant here and reads the matching EXTRA_
 * keys back out, so sender and receiver agree only while both use these same strings.
 * createDirectory and sdCardExists are standalone helpers around RECORD_DIR.
 */
package com.lanralix.qsleeplib.analysis;

import android.os.Environment;

import java.io.File;

/**
 * 睡眠监测广播的通信协议。
 */

public class SleepConstants {

	//记录位置
	public static final String RECORD_DIR = Environment.getExternalStorageDirectory()+"/record";

	/**
	 * Creates RECORD_DIR, together with any missing parent directories, when it does not exist
	 * yet; the mount check picks a branch, but both branches do the same thing. RECORD_DIR itself
	 * is computed once, when the class is first loaded.
	 */
	public static void createDirectory() {
		if (sdCardExists()) {
			File dir = new File(RECORD_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			File dir = new File(RECORD_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	/**
	 * True only for the MEDIA_MOUNTED state, so storage mounted read-only counts as absent.
	 */
	public static boolean sdCardExists() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	//入睡时间协议
	public static final String ACTION_START_SLEEP_TIME = "com.lanralix.action.startSleepTime";
	/**
	 * The receiver reads this value as a long that defaults to -1 when absent; the paired _decide
	 * key is a boolean that defaults to false.
	 */
	public static final String EXTRA_START_SLEEP_TIME = "startSleepTime";
	public static final String EXTRA_START_SLEEP_TIME_DECIDE = "startSleepTime_decide";

	//睡眠时长预警协议
	public static final String ACTION_SLEEP_TIME_WARN = "com.lanralix.action.sleepTimeWarn";

	//睡眠时长协议
	public static final String ACTION_SLEEP_DURATION = "com.lanralix.action.sleepDuration";
	public static final String EXTRA_SLEEP_DURATION = "sleepDuration";
	public static final String EXTRA_SLEEP_DURATION_DECIDE = "sleepDuration_decide";

	//睡眠结束时间协议
	public static final String ACTION_STOP_SLEEP_TIME = "com.lanralix.action.stopSleepTime";
	public static final String EXTRA_STOP_SLEEP_TIME = "stopSleepTime";

	//睡梦协议
	public static final String ACTION_WAKE_DREAM = "com.lanralix.action.wakeDream";
	/**
	 * Wake, deep and light sleep each send a value, a scale and a decision flag; a missing scale
	 * is read as 0 rather than -1.
	 */
	public static final String EXTRA_WAKE_DREAM = "wakeDream";
	public static final String EXTRA_WAKE_DREAM_DECIDE = "wakeDream_decide";
	public static final String EXTRA_WAKE_SCALE = "wakeScale";

	//深睡协议
	public static final String ACTION_DEEP_SLEEP = "com.lanralix.action.deepSleep";
	public static final String EXTRA_DEEP_SLEEP = "deepSleep";
	public static final String EXTRA_DEEP_SLEEP_DECIDE = "deepSleep_decide";
	public static final String EXTRA_DEEP_SCALE = "deepScale";

	//浅睡协议
	public static final String ACTION_LIGHT_SLEEP = "com.lanralix.action.lightSleep";
	public static final String EXTRA_LIGHT_SLEEP = "lightSleep";
	public static final String EXTRA_LIGHT_SLEEP_DECIDE = "lightSleep_decide";
	public static final String EXTRA_LIGHT_SCALE = "lightScale";

	//入睡时长协议
	public static final String ACTION_START_SLEEP_DURATION = "com.lanralix.action.startSleepDuration";
	public static final String EXTRA_START_SLEEP_DURATION = "startSleepDuration";
	public static final String EXTRA_START_SLEEP_DURATION_DECIDE = "startSleepDuration_decide";

	//体动时间协议
	public static final String ACTION_BODY_MOVEMENT = "com.lanralix.action.bodyMovement";
	public static final String EXTRA_BODY_MOVEMENT = "bodyMovement";
	public static final String EXTRA_BODY_MOVEMENT_DECIDE = "bodyMovement_decide";

	//评分协议
	public static final String ACTION_SLEEP_GRADE = "com.lanralix.action.sleepGrade";
	public static final String EXTRA_SLEEP_GRADE = "sleepGrade";

	//录音协议
	public static final String ACTION_RECORD_SOUND = "com.lanralix.action.recordSound";
	/**
	 * Both keys must hold file paths, because the receiver wraps each string in a File.
	 */
	public static final String EXTRA_RECORD_PCM = "recordPcm";
	public static final String EXTRA_RECORD_WAV = "recordWav";

	//完成协议
	public static final String ACTION_COMPLETE = "com.lanralix.action.complete";
}
