/*
 * Public entry point for BLE scanning that hands each call to BleScannerCore. Only devices whose
 * name has '_' fifth from the end, such as "ABC_1234", reach the listeners.
 */
package com.melrenia.zhbraceletsdk.b;

import com.melrenia.zhbraceletsdk.a.ScanListener;

/**
 * 外部使用该类进行Ble设备扫描
 *
 */
public class BleScannerFacade {
	private BleScannerCore core;

	public BleScannerFacade() {
		core = new BleScannerCore();
	}

	public void startSCan() {
		core.startScan();
	}

	public void stopSCan() {
		core.stopScan();
	}

	public void addScannerListener(ScanListener listener) {
		core.addListener(listener);
	}

	public void removeScannerListener(ScanListener listener) {
		core.removeListener(listener);
	}
}
