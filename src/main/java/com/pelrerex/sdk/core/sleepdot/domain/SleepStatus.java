/*
 * A serializable bean holding a sleep state byte and a wake state byte; the code gives no meaning
 * to particular values, so they pass through as read.
 */
package com.pelrerex.sdk.core.sleepdot.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * 睡眠状态与清醒状态
 */
public class SleepStatus extends BaseBean {
	private static final long serialVersionUID = 1L;
	private byte sleepStatus;
	private byte wakeupStatus;

	public byte getSleepStatus() {
		return sleepStatus;
	}

	public void setSleepStatus(byte sleepStatus) {
		this.sleepStatus = sleepStatus;
	}

	public byte getWakeupStatus() {
		return wakeupStatus;
	}

	public void setWakeupStatus(byte wakeupStatus) {
		this.wakeupStatus = wakeupStatus;
	}
}
