/*
 * Holds the sleep indicators built for one recording: a score, stage percentages and minute
 * totals, three per-minute series, penalty counts and two timestamps. AnalysisBuilder creates it
 * and fills it through the setters; the class itself does no calculation or checking. Setters
 * store and getters return arrays by reference, so a caller that edits a returned array changes
 * the stored one.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class Analysis extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Copied as-is from the algorithm's version value.
	 */
	private String algorithmVer;// 算法版本号

	/**
	 * Taken directly from the algorithm's sleep score; nothing here bounds it.
	 */
	private int sleepScore;// 睡眠质量评分

	/**
	 * The four stage percentages come straight from the algorithm, and this class does not check
	 * that they add up to 100.
	 */
	private int deepSleepPerc;// 深睡比例

	private int lightSleepPerc;// 浅睡比例
	
	private int inSleepPerc; // 进入睡眠(過渡）

	private int wakeSleepPerc;// 觉醒比例

	/**
	 * A percentage from the algorithm, not recomputed from the minute fields.
	 */
	private int sleepEfficient;// 睡眠效率
	
	private int deepSleepAllTime;// 深睡总时长（分钟）
	
	/**
	 * Derived by AnalysisBuilder as monitored minutes minus minutes awake before rising minus
	 * minutes to fall asleep.
	 */
	private int duration;//睡眠总时间
	
	/**
	 * Count taken from the algorithm's wake-episode total.
	 */
	private int wakeTimes; //醒来次数(10分钟以上)
	
	private int wakeAllTime; //醒来时长(10分钟以上)
	
	/**
	 * Subtracted from the record count to place wakeupTimeStamp, and from monitored minutes to get
	 * duration.
	 */
	private int wakeAndLeaveBedBeforeAllTime; //有效醒来时间
	
	private int lightSleepAllTime;//浅睡总时长（分钟）
	
	private int inSleepAllTime;//进入睡眠(过渡)眠总时长（分钟）
	
	
	/**
	 * 上床-入睡 (分钟)
	 */
	private int fallAlseepAllTime;	
	
	/**
	 * One value per monitored minute; its length equals the algorithm's monitored-minute count, as
	 * do the lengths of the status and motion arrays.
	 */
	private float[] sleepCurveArray;

	/**
	 * 睡眠状态（0=清醒，1=运动期，2=翻身，3=起床）
	 */
	private short[] sleepCurveStatusArray;
	
	/**
	 * Per-minute motion intensity copied from the algorithm's int series.
	 */
	private int[] motionIntensityArray;

	/**
	 * 体动频率 0,1：浅睡或觉醒；2,3：深睡；134：过渡
	 */
	private int motionfreqLevel;
	
	/**
	 * AnalysisBuilder sets 1 when the record count, after it is replaced by monitored minutes, is
	 * at least 180, otherwise 2; e.g. a 200-record night with 150 monitored minutes gives 2.
	 */
	private int reportFlag;//报告标识	1：>=180分钟报告； 2：<180分钟报告
	
	//睡眠分析的算法输出
	private short md_sleep_time_increase_scale; //睡眠时长-增分（多睡次数）
	/**
	 * At most one of this and the increase scale is nonzero per build; a negative algorithm item
	 * is stored here as its absolute value.
	 */
	private short md_sleep_time_decrease_scale; //睡眠时长-扣分（少睡次数）
	/**
	 * These remaining scales are each copied directly from one algorithm mark item.
	 */
	private short md_wake_cnt_decrease_scale; //有效觉醒-扣分（加权觉醒次数）
	private short md_fall_asleep_time_decrease_scale; //入睡时间-扣分（入睡次数）
	private short md_perc_effective_sleep_decrease_scale; //有效睡眠扣分（次数）
	private short md_start_time_decrease_scale;  //起床时间 扣分（次数）
	private short md_body_move_decrease_scale;//体动分析 - 扣分（次数）
	private short md_sleep_efficiency_decrease_scale;  //睡眠效率-扣分（加权次数）
	
	//睡眠质量时间戳
	private int fallsleepTimeStamp;//入睡时间戳
	/**
	 * In the same seconds scale as Summary.startTime: the shifted start plus (record count minus
	 * minutes awake before rising) times 60.
	 */
	private int wakeupTimeStamp;//醒来时间戳
	
	
	public String getAlgorithmVer() {
		return algorithmVer;
	}

	public int getDeepSleepAllTime() {
		return deepSleepAllTime;
	}

	public int getDeepSleepPerc() {
		return deepSleepPerc;
	}	

	public int getDuration() {
		return duration;
	}

	public int getFallAlseepAllTime() {
		return fallAlseepAllTime;
	}

	public int getFallsleepTimeStamp() {
		return fallsleepTimeStamp;
	}

	public int getInSleepAllTime() {
		return inSleepAllTime;
	}

	public int getInSleepPerc() {
		return inSleepPerc;
	}

	public int getLightSleepAllTime() {
		return lightSleepAllTime;
	}

	public int getLightSleepPerc() {
		return lightSleepPerc;
	}

	public short getMd_body_move_decrease_scale() {
		return md_body_move_decrease_scale;
	}

	public short getMd_fall_asleep_time_decrease_scale() {
		return md_fall_asleep_time_decrease_scale;
	}

	public short getMd_perc_effective_sleep_decrease_scale() {
		return md_perc_effective_sleep_decrease_scale;
	}

	public short getMd_sleep_efficiency_decrease_scale() {
		return md_sleep_efficiency_decrease_scale;
	}

	public short getMd_sleep_time_decrease_scale() {
		return md_sleep_time_decrease_scale;
	}

	public short getMd_sleep_time_increase_scale() {
		return md_sleep_time_increase_scale;
	}

	public short getMd_start_time_decrease_scale() {
		return md_start_time_decrease_scale;
	}

	public short getMd_wake_cnt_decrease_scale() {
		return md_wake_cnt_decrease_scale;
	}

	public int[] getMotionIntensityArray() {
		return motionIntensityArray;
	}

	public int getMotionfreqLevel() {
		return motionfreqLevel;
	}

	public int getReportFlag() {
		return reportFlag;
	}

	public float[] getSleepCurveArray() {
		return sleepCurveArray;
	}

	public short[] getSleepCurveStatusArray() {
		return sleepCurveStatusArray;
	}

	public int getSleepEfficient() {
		return sleepEfficient;
	}

	public int getSleepScore() {
		return sleepScore;
	}

	public int getWakeAllTime() {
		return wakeAllTime;
	}

	public int getWakeAndLeaveBedBeforeAllTime() {
		return wakeAndLeaveBedBeforeAllTime;
	}

	public int getWakeSleepPerc() {
		return wakeSleepPerc;
	}

	public int getWakeTimes() {
		return wakeTimes;
	}

	public int getWakeupTimeStamp() {
		return wakeupTimeStamp;
	}

	public void setAlgorithmVer(String algorithmVer) {
		this.algorithmVer = algorithmVer;
	}

	public void setDeepSleepAllTime(int deepSleepAllTime) {
		this.deepSleepAllTime = deepSleepAllTime;
	}

	public void setDeepSleepPerc(int deepSleepPerc) {
		this.deepSleepPerc = deepSleepPerc;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFallAlseepAllTime(int fallAlseepAllTime) {
		this.fallAlseepAllTime = fallAlseepAllTime;
	}

	public void setFallsleepTimeStamp(int fallsleepTimeStamp) {
		this.fallsleepTimeStamp = fallsleepTimeStamp;
	}

	public void setInSleepAllTime(int inSleepAllTime) {
		this.inSleepAllTime = inSleepAllTime;
	}

	public void setInSleepPerc(int inSleepPerc) {
		this.inSleepPerc = inSleepPerc;
	}

	public void setLightSleepAllTime(int lightSleepAllTime) {
		this.lightSleepAllTime = lightSleepAllTime;
	}

	public void setLightSleepPerc(int lightSleepPerc) {
		this.lightSleepPerc = lightSleepPerc;
	}

	public void setMd_body_move_decrease_scale(short md_body_move_decrease_scale) {
		this.md_body_move_decrease_scale = md_body_move_decrease_scale;
	}

	public void setMd_fall_asleep_time_decrease_scale(short md_fall_asleep_time_decrease_scale) {
		this.md_fall_asleep_time_decrease_scale = md_fall_asleep_time_decrease_scale;
	}

	public void setMd_perc_effective_sleep_decrease_scale(short md_perc_effective_sleep_decrease_scale) {
		this.md_perc_effective_sleep_decrease_scale = md_perc_effective_sleep_decrease_scale;
	}

	public void setMd_sleep_efficiency_decrease_scale(short md_sleep_efficiency_decrease_scale) {
		this.md_sleep_efficiency_decrease_scale = md_sleep_efficiency_decrease_scale;
	}

	public void setMd_sleep_time_decrease_scale(short md_sleep_time_decrease_scale) {
		this.md_sleep_time_decrease_scale = md_sleep_time_decrease_scale;
	}

	public void setMd_sleep_time_increase_scale(short md_sleep_time_increase_scale) {
		this.md_sleep_time_increase_scale = md_sleep_time_increase_scale;
	}

	public void setMd_start_time_decrease_scale(short md_start_time_decrease_scale) {
		this.md_start_time_decrease_scale = md_start_time_decrease_scale;
	}

	public void setMd_wake_cnt_decrease_scale(short md_wake_cnt_decrease_scale) {
		this.md_wake_cnt_decrease_scale = md_wake_cnt_decrease_scale;
	}

	/**
	 * Stores the given array without copying; AnalysisBuilder passes a newly built array.
	 */
	public void setMotionIntensityArray(int[] motionIntensityArray) {
		this.motionIntensityArray = motionIntensityArray;
	}

	public void setMotionfreqLevel(int motionfreqLevel) {
		this.motionfreqLevel = motionfreqLevel;
	}

	public void setReportFlag(int reportFlag) {
		this.reportFlag = reportFlag;
	}

	public void setSleepCurveArray(float[] sleepCurveArray) {
		this.sleepCurveArray = sleepCurveArray;
	}

	public void setSleepCurveStatusArray(short[] sleepCurveStatusArray) {
		this.sleepCurveStatusArray = sleepCurveStatusArray;
	}

	public void setSleepEfficient(int sleepEfficient) {
		this.sleepEfficient = sleepEfficient;
	}

	public void setSleepScore(int sleepScore) {
		this.sleepScore = sleepScore;
	}

	public void setWakeAllTime(int wakeAllTime) {
		this.wakeAllTime = wakeAllTime;
	}

	public void setWakeAndLeaveBedBeforeAllTime(int wakeAndLeaveBedBeforeAllTime) {
		this.wakeAndLeaveBedBeforeAllTime = wakeAndLeaveBedBeforeAllTime;
	}

	public void setWakeSleepPerc(int wakeSleepPerc) {
		this.wakeSleepPerc = wakeSleepPerc;
	}

	public void setWakeTimes(int wakeTimes) {
		this.wakeTimes = wakeTimes;
	}

	public void setWakeupTimeStamp(int wakeupTimeStamp) {
		this.wakeupTimeStamp = wakeupTimeStamp;
	}

	@Override
	public String toString() {
		// Covers score, version, stage percentages and every md scale, leaves out durations,
		// arrays and timestamps, and prints inSleepPerc under the label mdRemSleepPerc.
		return "Analysis [ scale=" + sleepScore + ",ver="
				+ algorithmVer + ", mdDeepSleepPerc=" + deepSleepPerc
				+ ", mdRemSleepPerc=" + inSleepPerc
				+ ", mdLightSleepPerc=" + lightSleepPerc + ", mdWakeSleepPerc="
				+ wakeSleepPerc + ", md_body_move_decrease_scale="
				+ md_body_move_decrease_scale
				+ ", md_perc_effective_sleep_decrease_scale="
				+ md_perc_effective_sleep_decrease_scale
				+ ", md_wake_cnt_decrease_scale=" + md_wake_cnt_decrease_scale
				+ ", md_start_time_decrease_scale="
				+ md_start_time_decrease_scale
				+ ", md_fall_asleep_time_decrease_scale="
				+ md_fall_asleep_time_decrease_scale
				+ ", md_sleep_time_increase_scale="
				+ md_sleep_time_increase_scale
				+ ", md_sleep_time_decrease_scale="
				+ md_sleep_time_decrease_scale
				+ ", md_sleep_efficiency_decrease_scale="
				+ md_sleep_efficiency_decrease_scale + "]";
	}

}
