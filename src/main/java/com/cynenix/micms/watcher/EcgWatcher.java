package com.cynenix.micms.watcher;

/**
 * 心电数据观察者
 */
public interface EcgWatcher {
	/**
	 * @param ecg0  ECG通道1数据
	 * @param ecg1  ECG通道2数据
	 * @param qrs   导联脱落标志
	 * @param stamp 诊断事件
	 */
	void update(short ecg0, short ecg1, boolean qrs, int stamp);
}
