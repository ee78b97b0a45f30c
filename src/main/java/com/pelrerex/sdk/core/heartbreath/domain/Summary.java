/*
 * Carries the summary of one recorded session: when it started, how many detail records it holds
 * and how it stopped, with plain getters and setters and a toString for logging.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class Summary extends BaseBean {
	private static final long serialVersionUID = 1L;

	/**
	 * 记录时间
	 */
	private int startTime;
	/**
	 * 一个片段的详细数据记录总数
	 */
	private int recordCount;
	/**
	 * 停止方式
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
		return "Summary{" + ", recordCount=" + recordCount + ", startTime="
				+ startTime + ", stopMode=" + stopMode + '}';
	}

}
