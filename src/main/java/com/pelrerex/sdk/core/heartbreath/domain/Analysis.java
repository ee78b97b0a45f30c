/*
 * Result bean that AnalysisUtil fills for one night: minutes per sleep stage, fall-asleep and wake
 * times in seconds, average rates, breath-pause figures and the body-movement count.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 一晚的睡眠分析结果
 */
public class Analysis extends BaseBean {
	/**
	 * Kept fixed so results already serialized still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int deepSleepAllTime; //深睡时长(分钟)
	private int lightSleepAllTime; //浅睡时长(分钟)
	/**
	 * AnalysisUtil stores its moderate-stage minute count here.
	 */
	private int inSleepAllTime; //中睡时长(分钟)
	private int wakeAllTime; //清醒时长(分钟)
	/**
	 * As AnalysisUtil fills them, wakeupTimeStamp minus fallsleepTimeStamp equals 60 times the sum
	 * of the four stage minutes, so 400 minutes give 24000 seconds.
	 */
	private int fallsleepTimeStamp; //入睡时间(秒)
	private int wakeupTimeStamp; //醒来时间(秒)
	/**
	 * AnalysisUtil rounds both averages and leaves 0 when no minute had a positive reading.
	 */
	private int averageHeartBeatRate; //平均心率
	private int averageBreathRate; //平均呼吸率
	/**
	 * AnalysisUtil counts one pause per record with pause status, while the pause duration sums
	 * the seconds those records report.
	 */
	private int breathPauseTimes; //呼吸暂停次数
	private int breathPauseAllTime; //呼吸暂停时长(秒)
	/**
	 * AnalysisUtil counts each run of consecutive movement minutes once.
	 */
	private int bodyMovementTimes; //体动次数

	public int getDeepSleepAllTime() {
		return deepSleepAllTime;
	}

	public void setDeepSleepAllTime(int deepSleepAllTime) {
		this.deepSleepAllTime = deepSleepAllTime;
	}

	public int getLightSleepAllTime() {
		return lightSleepAllTime;
	}

	public void setLightSleepAllTime(int lightSleepAllTime) {
		this.lightSleepAllTime = lightSleepAllTime;
	}

	public int getInSleepAllTime() {
		return inSleepAllTime;
	}

	public void setInSleepAllTime(int inSleepAllTime) {
		this.inSleepAllTime = inSleepAllTime;
	}

	public int getWakeAllTime() {
		return wakeAllTime;
	}

	public void setWakeAllTime(int wakeAllTime) {
		this.wakeAllTime = wakeAllTime;
	}

	public int getFallsleepTimeStamp() {
		return fallsleepTimeStamp;
	}

	public void setFallsleepTimeStamp(int fallsleepTimeStamp) {
		this.fallsleepTimeStamp = fallsleepTimeStamp;
	}

	public int getWakeupTimeStamp() {
		return wakeupTimeStamp;
	}

	public void setWakeupTimeStamp(int wakeupTimeStamp) {
		this.wakeupTimeStamp = wakeupTimeStamp;
	}

	public int getAverageHeartBeatRate() {
		return averageHeartBeatRate;
	}

	public void setAverageHeartBeatRate(int averageHeartBeatRate) {
		this.averageHeartBeatRate = averageHeartBeatRate;
	}

	public int getAverageBreathRate() {
		return averageBreathRate;
	}

	public void setAverageBreathRate(int averageBreathRate) {
		this.averageBreathRate = averageBreathRate;
	}

	public int getBreathPauseTimes() {
		return breathPauseTimes;
	}

	public void setBreathPauseTimes(int breathPauseTimes) {
		this.breathPauseTimes = breathPauseTimes;
	}

	public int getBreathPauseAllTime() {
		return breathPauseAllTime;
	}

	public void setBreathPauseAllTime(int breathPauseAllTime) {
		this.breathPauseAllTime = breathPauseAllTime;
	}

	public int getBodyMovementTimes() {
		return bodyMovementTimes;
	}

	public void setBodyMovementTimes(int bodyMovementTimes) {
		this.bodyMovementTimes = bodyMovementTimes;
	}
}
