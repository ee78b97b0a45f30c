/*
 * Turns the phone's LE scan on and off with one flag and forwards each found device, by name and
 * address, to one listener. The flag guards both directions and also filters results still queued
 * on the main thread when a stop comes.
 */
package com.solmeza.multi.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.solmeza.multi.entity.BleDevice;

/**
 * LE scan through the phone's Bluetooth adapter. Each advertisement found goes to the listener on
 * the main thread, repeats included; onFinish follows a stop, or a start the adapter refused.
 */
public class BleScanTool {

	public interface ScanDeviceListener {
		void onFind(BleDevice bleDevice);

		void onFinish();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ScanDeviceListener scanDeviceListener;
	private boolean scanning;

	private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Results posted before a stop but run after it are dropped here.
					if (scanning && scanDeviceListener != null) {
						scanDeviceListener.onFind(new BleDevice(device.getName(), device.getAddress()));
					}
				}
			});
		}
	};

	public void setScanDeviceListener(ScanDeviceListener scanDeviceListener) {
		this.scanDeviceListener = scanDeviceListener;
	}

	public void scanDevices(boolean enable) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (enable) {
			// A repeated start or stop does nothing and sends no onFinish.
			if (scanning) {
				return;
			}
			// False when there is no adapter, the adapter is off, or the start is refused; the
			// code then falls through to onFinish.
			scanning = adapter != null && adapter.isEnabled() && adapter.startLeScan(leScanCallback);
			if (scanning) {
				return;
			}
		} else {
			if (!scanning) {
				return;
			}
			scanning = false;
			adapter.stopLeScan(leScanCallback);
		}
		if (scanDeviceListener != null) {
			scanDeviceListener.onFinish();
		}
	}
}
