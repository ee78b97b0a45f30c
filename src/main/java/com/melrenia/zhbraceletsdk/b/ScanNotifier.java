/*
 * Calls onScan on each listener in list order, on the caller's thread.
 */
package com.melrenia.zhbraceletsdk.b;

import com.melrenia.zhbraceletsdk.a.ScanListener;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;

import java.util.ArrayList;

/**
 * 扫描结果回调
 * 
 */
class ScanNotifier {
	/**
	 * BleScannerCore passes a copy, so a listener may add or remove listeners during onScan.
	 */
	static void notifyScan(ArrayList<ScanListener> listener,
			BleDeviceWrapper device) {
		for (int i = 0; i < listener.size(); i++) {
			listener.get(i).onScan(device);
		}
	}
}
