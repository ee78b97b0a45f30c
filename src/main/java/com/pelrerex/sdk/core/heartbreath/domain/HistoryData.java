/*
 * Groups one history record from three parts: an Analysis, a Detail series and a Summary. Each
 * part is stored by reference through its own setter and may stay null.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

public class HistoryData extends BaseBean {

	private static final long serialVersionUID = 1L;
	private Analysis analy;
	private Detail detail;
	private Summary summary;
	
	/**
	 * Static accessor that returns the fixed serialization id, 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public Analysis getAnaly() {
		return analy;
	}

	public Detail getDetail() {
		return detail;
	}

	public Summary getSummary() {
		return summary;
	}

	public void setAnaly(Analysis analy) {
		this.analy = analy;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public void setSummary(Summary summary) {
		this.summary = summary;
	}

	@Override
	public String toString() {
		// String concatenation prints each part through its own toString, or the text "null" when
		// a part is unset.
		return "DataBean{" +
				"analy=" + analy +
				", detail=" + detail +
				", summ=" + summary  +
				'}';
	}
}
