/*
 * Turns one recording into sleep indicators. analysData checks a HistoryData, runs the native
 * sleep-dot algorithm over its detail arrays and copies the results into a new Analysis. Along the
 * way it writes a status onto the HistoryData (-1 rejected, 0 passed, 1 passed with a warning) and
 * rewrites the Summary's start time and record count in place. A null return always comes with
 * status -1.
 */
package com.pelrerex.sdk.core.sleepdot.analysis;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.medica.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;
import com.pelrerex.sdk.core.sleepdot.domain.Analysis;
import com.pelrerex.sdk.core.sleepdot.domain.Detail;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.Summary;
import com.pelrerex.sdk.util.ByteUtils2;
import com.pelrerex.sdk.util.TimeZoneUtils;

/**
 * 生成分析数据
 */
public class AnalysisBuilder {
	/**
	 * 分析基础数据，得到指标数据
	 * @param hisData	基础数据
	 */
	public static Analysis analysData(HistoryData hisData) {
		Summary summary = hisData.getSummary();
		Detail detail = hisData.getDetail();
		if(summary == null || detail == null) {
			hisData.setDataStatus(-1);
			return null;
		}
		// Fewer than 180 records are rejected before the algorithm runs, the same number as
		// minRecordCount in SleepDotConstants.
		if(summary.getRecordCount() < 180) {
			hisData.setDataStatus(-1);
			return null;
		}
		char[] feature1 = ByteUtils2.int2CharArray(detail.getFeature1());
		char[] feature2 = ByteUtils2.int2CharArray(detail.getFeature2());
		char[] statusFlag = ByteUtils2.int2CharArray(detail.getStatusFlag());
		int timeZoneSecond = TimeZoneUtils.getTimeZoneSecond();
		SleepDotAlgorithmOut output = AlgorithmUtils.sleepdot(summary.getStartTime(), feature1, feature2, statusFlag, 0, timeZoneSecond);
		if(output == null) {
			hisData.setDataStatus(-1);
			return null;
		} else {
			// A nonzero flag is tolerated only for recordings of at least 270 records; e.g. flag 1
			// with 200 records is rejected here, with 300 it continues.
			if(output.getFlaginvalid() != 0) {
				//算法返回不通过检测
				if(summary.getRecordCount() < 270) {
					//采集时间小于270分钟，过滤掉
					hisData.setDataStatus(-1);
					return null;
				}
			}
			// Bits 0x0300 reject the record whatever its length.
			if((output.getFlaginvalid() & 0x0300) != 0) {
				hisData.setDataStatus(-1);
				return null;
			}
			
			// By this point a nonzero flag implies at least 270 records, so status becomes 1 for
			// any nonzero flag and 0 otherwise.
			if(output.getFlaginvalid() != 0 && summary.getRecordCount() >= 270) {//警告
				hisData.setDataStatus(1);
			} else if(output.getFlaginvalid() == 0 && summary.getRecordCount() >= 180) {//通过
				hisData.setDataStatus(0);
			} else {
				hisData.setDataStatus(-1);
			}
		}
		
		Analysis analysis = new Analysis();
		// offsetMS is scaled by 60, so it counts minutes added to a start time in seconds; an
		// offset of 5 moves the start 300 seconds later. This changes the caller's Summary.
		summary.setStartTime(summary.getStartTime() + output.getOffsetMS() * 60);
		if(output.getMonitormins() != 0)
			summary.setRecordCount(output.getMonitormins());

		short recordCount = output.getMonitormins();
		int[] motionIntensityArray = new int[recordCount];
		byte[] sleepStageArray = new byte[recordCount];
		float[] sleepCurveArray = new float[recordCount];
		short[] sleepCurveStatusArray = new short[recordCount];
		// Copies the first monitored-minute entries of each algorithm series into new arrays, so
		// each series must hold at least that many values.
		for (int i = 0; i < recordCount; i++) {
			motionIntensityArray[i] = output.getMotion_intensity()[i];
			sleepStageArray[i] = (byte) output.getSleep_stage()[i];
			sleepCurveArray[i] = output.getSleep_curve()[i];
			sleepCurveStatusArray[i] = output.getSleep_event()[i];
		}
		
		analysis.setAlgorithmVer(output.getAnalysVer());
		analysis.setFallAlseepAllTime(output.getLatencymins());// 入睡（分钟）
		analysis.setSleepScore(output.getSleepscore());// 睡眠优化分
		// Total sleep is monitored minutes minus minutes awake before rising minus minutes to fall
		// asleep; e.g. 480 - 20 - 15 = 445.
		analysis.setDuration(output.getMonitormins()- output.getGetupwakemins() 
				- output.getLatencymins());// 用户睡眠总时长(分钟)
		analysis.setSleepEfficient(output.getSleepefficient());// 睡眠效率(%)
		analysis.setMotionfreqLevel(output.getMotionfreq()); //体动频率
		analysis.setSleepCurveArray(sleepCurveArray);
		analysis.setSleepCurveStatusArray(sleepCurveStatusArray);
		analysis.setMotionIntensityArray(motionIntensityArray);
		analysis.setWakeTimes(output.getWaketimesdurs()); //10分钟以上清醒次数(次)
		analysis.setWakeAllTime(output.getWakeminsdurs()); //10分钟以上清醒时长（分钟）
		analysis.setDeepSleepPerc(output.getDeeppercent());
		analysis.setInSleepPerc(output.getTranspercent());
		analysis.setLightSleepPerc(output.getLightpercent());
		analysis.setWakeSleepPerc(output.getWakepercent());
		analysis.setDeepSleepAllTime(output.getDeepmins());// 深睡（分钟）
		analysis.setWakeAndLeaveBedBeforeAllTime(output.getGetupwakemins());// 有效醒来时间（分钟）
		analysis.setWakeAllTime(output.getWakemins());// 觉醒（分钟）
		analysis.setLightSleepAllTime(output.getLightmins());// 浅睡（分钟）
		analysis.setInSleepAllTime(output.getTransmins());// 过渡（分钟）
		analysis.setDeepSleepAllTime(output.getDeepmins());// 深睡（分钟）
		
		// At most one sleep-time scale is set: a positive item goes to increase, a negative one is
		// stored as its absolute value in decrease, and 0 leaves both at their default 0.
		if (output.getMarkitem01() > 0) {
			analysis.setMd_sleep_time_increase_scale(output.getMarkitem01());
		} else if (output.getMarkitem01() < 0) {
			analysis.setMd_sleep_time_decrease_scale((short) Math
					.abs(output.getMarkitem01()));
		}
		
		analysis.setMd_fall_asleep_time_decrease_scale(output.getMarkitem02());
		analysis.setMd_wake_cnt_decrease_scale(output.getMarkitem03());
		analysis.setMd_sleep_efficiency_decrease_scale(output.getMarkitem04());
		analysis.setMd_perc_effective_sleep_decrease_scale(output
				.getMarkitem05());
		analysis.setMd_body_move_decrease_scale(output.getMarkitem06());
		analysis.setMd_start_time_decrease_scale(output.getMarkitem07());
		
		if(summary.getRecordCount() >= 180) {
			analysis.setReportFlag(1);
		} else {
			analysis.setReportFlag(2);
		}
		
		// Both timestamps use the shifted start in seconds; e.g. start 1000 with 15 minutes to
		// fall asleep gives 1900, and 480 records with 20 minutes awake before rising give 1000 +
		// 460 * 60 = 28600.
		int fallsleepTimeStamp = summary.getStartTime() + analysis.getFallAlseepAllTime() * 60;
		int wakeupTimeStamp = summary.getStartTime() + (summary.getRecordCount() - analysis.getWakeAndLeaveBedBeforeAllTime()) * 60;
		analysis.setFallsleepTimeStamp(fallsleepTimeStamp);
		analysis.setWakeupTimeStamp(wakeupTimeStamp);
		
		if(hisData.getDataStatus() < 0) {//检验失败，不生成报告
			return null;
		}
		return analysis;
	}

}
