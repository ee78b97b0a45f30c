/*
 * Bundles one history record's summary, detail, analysis and data status, with plain getters and
 * setters.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 一段历史记录：概要、明细、分析结果与数据状态(0 通过，1 警告，-1 无效)
 */
public class HistoryData extends BaseBean {
	private static final long serialVersionUID = 1L;
	private Summary summary;
	private Detail detail;
	private Analysis analy;
	/**
	 * An int field defaults to 0, so a record whose status was never set reads as passed.
	 */
	private int dataStatus;

	public Summary getSummary() {
		return summary;
	}

	public void setSummary(Summary summary) {
		this.summary = summary;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public Analysis getAnaly() {
		return analy;
	}

	public void setAnaly(Analysis analy) {
		this.analy = analy;
	}

	public int getDataStatus() {
		return dataStatus;
	}

	public void setDataStatus(int dataStatus) {
		this.dataStatus = dataStatus;
	}
}
