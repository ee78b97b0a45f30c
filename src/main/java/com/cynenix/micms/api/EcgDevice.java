/*
 * Contract for an ECG device. init, addWatcher, setSurfaceView and stopSampling return the device
 * so calls can be chained. The other methods cover connecting, sampling, reading device values,
 * and showing or clearing abnormal ECG pieces per user and device.
 */
package com.cynenix.micms.api;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 心电设备接口
 */
public interface EcgDevice {
	EcgDevice init(Context context, EcgCallback callback);

	EcgDevice addWatcher(EcgWatcher watcher);

	EcgDevice setSurfaceView(SurfaceView surfaceView);

	void connect(String macAddress);

	void disConnect();

	void queryDeviceState();

	void startSampling();

	EcgDevice stopSampling();

	void readBattery();

	void readDeviceInfo();

	void readRSSI();

	int readStepCount();

	void enableAbnormalShow(String userFlag);

	void showAbNormalEcg();

	void clearAbNormalEcg(String userFlag, String devMac);

	void unBindService();
}
