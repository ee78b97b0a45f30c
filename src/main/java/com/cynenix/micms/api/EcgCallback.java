/*
 * Callbacks an ECG device uses to report the connection result, arrhythmia diagnoses and the
 * recorded duration.
 */
package com.cynenix.micms.api;

import com.cynenix.mirhythm.algthm.ArrhythmiaResult;

/**
 * 心电设备回调：连接结果(JSON)、心律异常诊断、记录时长(秒)
 */
public interface EcgCallback {
	void connectResult(String result);

	void diagnoseResult(ArrhythmiaResult result);

	void recordTime(long recordTime);
}
