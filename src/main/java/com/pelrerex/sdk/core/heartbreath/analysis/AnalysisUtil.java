/*
 * Turns a night of per-minute records from Detail into an Analysis in three passes over the
 * arrays. The first pass finds sleep onset and the last asleep minute. The second splits the
 * minutes between them into deep, moderate, light and wake against the mean heart rate. The third
 * totals breath pauses, and all results go into a new Analysis.
 */
package com.pelrerex.sdk.core.heartbreath.analysis;

import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.Detail;
import com.pelrerex.sdk.core.heartbreath.domain.Summary;
import com.pelrerex.sdk.manager.DeviceType;

/**
 * 由每分钟一条的呼吸率、心率与状态记录得出一晚的睡眠分析。
 * 状态：0 在床平稳，1 体动(状态值为体动秒数)，2 呼吸暂停(状态值为暂停秒数)，3 离床，其余为无信号。
 */
public class AnalysisUtil {
	public static final int STATUS_QUIET = 0;
	public static final int STATUS_MOVEMENT = 1;
	public static final int STATUS_BREATH_PAUSE = 2;
	/**
	 * 连续平稳多少分钟算作入睡
	 */
	private static final int FALL_ASLEEP_MINUTES = 10;
	/**
	 * 心率不高于整晚平均的此比例为深睡
	 */
	private static final float DEEP_RATIO = 0.92f;
	/**
	 * 心率不高于整晚平均的此比例为中睡，再高为浅睡
	 */
	private static final float MODERATE_RATIO = 0.97f;

	/**
	 * @param pType      用户类型，目前各类型用同一组阈值
	 * @param deviceType 设备类型，目前各设备的记录格式相同
	 * @return 没有入睡的记录返回 null
	 */
	public static Analysis analysData(Summary summary, Detail detail, int pType, DeviceType deviceType) {
		int[] breath = detail.getBreathRate();
		int[] heart = detail.getHeartRate();
		int[] status = detail.getStatus();
		int[] statusValue = detail.getStatusValue();
		if (breath == null || heart == null || status == null || statusValue == null) {
			return null;
		}
		// Uses the shortest of the record count and the four arrays, so no index runs past any
		// array.
		int count = Math.min(summary.getRecordCount(),
				Math.min(Math.min(breath.length, heart.length), Math.min(status.length, statusValue.length)));

		int fallIndex = -1;
		int quietRun = 0;
		int lastQuiet = -1;
		// Onset is the first minute of the first run of 10 candidate minutes. With candidates at
		// minutes 5 through 14, quietRun reaches 10 at i = 14, giving fallIndex 5. lastQuiet keeps
		// the last candidate minute anywhere in the night.
		for (int i = 0; i < count; i++) {
			if (isAsleepCandidate(status[i], heart[i])) {
				quietRun++;
				lastQuiet = i;
				if (quietRun == FALL_ASLEEP_MINUTES && fallIndex < 0) {
					fallIndex = i - FALL_ASLEEP_MINUTES + 1;
				}
			} else {
				quietRun = 0;
			}
		}
		if (fallIndex < 0) {
			return null;
		}
		// Exclusive end, so the window covers minutes fallIndex through lastQuiet.
		int wakeIndex = lastQuiet + 1;

		long heartSum = 0;
		int heartCount = 0;
		long breathSum = 0;
		int breathCount = 0;
		for (int i = fallIndex; i < wakeIndex; i++) {
			if (heart[i] > 0) {
				heartSum += heart[i];
				heartCount++;
			}
			if (breath[i] > 0) {
				breathSum += breath[i];
				breathCount++;
			}
		}
		float meanHeart = heartCount == 0 ? 0 : heartSum / (float) heartCount;

		int deep = 0;
		int moderate = 0;
		int light = 0;
		int wake = 0;
		int movements = 0;
		boolean moving = false;
		// Every non-candidate minute counts as wake. A movement is counted when a movement minute
		// follows a non-movement minute, so statuses 1,1,3,1 give two.
		for (int i = fallIndex; i < wakeIndex; i++) {
			if (!isAsleepCandidate(status[i], heart[i])) {
				wake++;
				if (status[i] == STATUS_MOVEMENT && !moving) {
					movements++;
				}
				moving = status[i] == STATUS_MOVEMENT;
				continue;
			}
			moving = false;
			// With a mean of 70, heart rates up to 64.4 are deep, up to 67.9 moderate, and
			// anything above is light.
			if (heart[i] <= meanHeart * DEEP_RATIO) {
				deep++;
			} else if (heart[i] <= meanHeart * MODERATE_RATIO) {
				moderate++;
			} else {
				light++;
			}
		}

		int pauseTimes = 0;
		int pauseSeconds = 0;
		for (int i = fallIndex; i < wakeIndex; i++) {
			if (status[i] == STATUS_BREATH_PAUSE) {
				pauseTimes++;
				pauseSeconds += statusValue[i];
			}
		}

		Analysis analysis = new Analysis();
		analysis.setDeepSleepAllTime(deep);
		analysis.setInSleepAllTime(moderate);
		analysis.setLightSleepAllTime(light);
		analysis.setWakeAllTime(wake);
		analysis.setFallsleepTimeStamp(summary.getStartTime() + fallIndex * 60);
		analysis.setWakeupTimeStamp(summary.getStartTime() + wakeIndex * 60);
		analysis.setAverageHeartBeatRate(heartCount == 0 ? 0 : Math.round(meanHeart));
		analysis.setAverageBreathRate(breathCount == 0 ? 0 : Math.round(breathSum / (float) breathCount));
		analysis.setBreathPauseTimes(pauseTimes);
		analysis.setBreathPauseAllTime(pauseSeconds);
		analysis.setBodyMovementTimes(movements);
		return analysis;
	}

	/**
	 * 在床且有心率，没有体动
	 */
	private static boolean isAsleepCandidate(int status, int heart) {
		return (status == STATUS_QUIET || status == STATUS_BREATH_PAUSE) && heart > 0;
	}
}
