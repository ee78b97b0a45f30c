package com.melrenia.zhbraceletsdk.b;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.melrenia.zhbraceletsdk.a.ScanListener;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;

import java.util.ArrayList;

/**
 * Wraps the legacy BluetoothAdapter LE scan and passes name-filtered results to the registered
 * listeners.
 */
class BleScannerCore {
	private boolean scanning = false;
	private BluetoothAdapter adapter = null;

	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		// The scanning flag drops results that arrive after stopScan. device.getName() can be
		// null, and the filter rejects that.
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] arg2) {
			// 需要一个判断方法用于确认device是否符合要求
			if (scanning && isBandDevice(device.getName())) {
				BleDeviceWrapper wrapper = new BleDeviceWrapper(device, rssi);
				ArrayList<ScanListener> snapshot;
				synchronized (listeners) {
					snapshot = new ArrayList<ScanListener>(listeners);
				}
				ScanNotifier.notifyScan(snapshot, wrapper);
			}
		}
	};
	ArrayList<ScanListener> listeners = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	// enable() returns before the adapter is on, and a scan started before then is refused: this
	// starts it once the adapter is on.
	private Runnable startTask = new Runnable() {
		public void run() {
			if (adapter.isEnabled()) {
				adapter.startLeScan(scanCallback);
			} else {
				handler.postDelayed(this, 100);
			}
		}
	};

	public BleScannerCore() {
		super();
		adapter = BluetoothAdapter.getDefaultAdapter();
		listeners = new ArrayList<ScanListener>();
	}

	/**
	 * 扫描过滤
	 * 
	 */
	private boolean isBandDevice(String name) {
		// The character fifth from the end must be '_'. For example, "Band_1234" (length 9) has
		// '_' at index 4 and passes, while "Band1234_" fails.
		boolean isHave = false;
		if (name == null || name.equals("")) {
			return false;
		}
		// 长度至少为5
		if (name.length() < 5) {
			return false;
		}
		// 倒数第5位必须为下划线
		if (name.substring(name.length() - 5, name.length() - 4).equals("_")) {
			isHave = true;
		} else {
			isHave = false;
		}

		return isHave;
	}

	/**
	 * 开始扫描
	 */
	public void startScan() {
		setScanning(true);
	}

	/**
	 * 停止扫描
	 */
	public void stopScan() {
		setScanning(false);
	}

	/**
	 * 添加扫描结果回调监听
	 * 
	 * @param listener
	 */
	public void addListener(ScanListener listener) {
		// Duplicates are ignored, so a listener is notified at most once per result.
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * 移除扫描结果回调监听
	 * 
	 * @param listener
	 */
	public void removeListener(ScanListener listener) {
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * Enables the adapter first if it is off, and starts the scan once it is on. scanning is set
	 * before startLeScan so early results are kept, and it is cleared only after stopLeScan.
	 */
	void setScanning(boolean scanning) {
		if (scanning) {
			// 打开蓝牙适配器
			if (!adapter.isEnabled())
				adapter.enable();

			this.scanning = true;
			startTask.run();
		} else {
			handler.removeCallbacks(startTask);
			adapter.stopLeScan(scanCallback);
			this.scanning = false;
		}
	}
}
