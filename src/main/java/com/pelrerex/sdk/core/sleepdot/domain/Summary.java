/*
 * Holds one recording's record count and start time, plus how recording stopped. AnalysisBuilder
 * rejects counts under 180 and, once its checks pass, rewrites both fields in place: the start
 * moves later by the algorithm's offset in seconds, and the count becomes the monitored minutes
 * when that is nonzero.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class Summary extends BaseBean {
	private static final long serialVersionUID = 1L;

	private int recordCount; //记录数量
	private int startTime; //数据开始时间
	
	/**
	 * 记录结束状态：<br>
	 * 0--主人停止记录 <br>
	 * 1--闹铃停止记录<br>
	 * 2--因满一晚停止记录<br>
	 * 3--意外停止记录<br>
	 */
	private int stopMode;
	public int getRecordCount() {
		return recordCount;
	}
	public int getStartTime() {
		return startTime;
	}
	public int getStopMode() {
		return stopMode;
	}
	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	public void setStopMode(int stopMode) {
		this.stopMode = stopMode;
	}
	@Override
	public String toString() {
		return "Summary{" +
				"recordCount=" + recordCount +
				", startTime=" + startTime +
				", stopMode=" + stopMode +
				'}';
	}
}
