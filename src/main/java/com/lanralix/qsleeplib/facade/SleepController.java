/*
 * Thin front over SleepBroadcaster: the constructor builds one broadcaster from the given context,
 * and each public method forwards to it unchanged.
 */
package com.lanralix.qsleeplib.facade;

import android.content.Context;

import com.lanralix.qsleeplib.monitor.SleepBroadcaster;

/**
 * 睡眠监控的门面类。
 */

public class SleepController {

	private SleepBroadcaster monitor;

	public SleepController(Context context){
		this.monitor = new SleepBroadcaster(context);
	}

	/**
	 * 检测通知是否被授权。
	 */
	public boolean isNotificationEnabled(){
		return monitor.isNotificationEnabled();
	}

	/**
	 * 开始睡眠监测。
	 */
	public void startSleep(){
		monitor.startSleep();
	}

	/**
	 * 停止睡眠监测。
	 */
	public void stopSleep(){
		monitor.stopSleep();
	}
}
