package com.zalvelio.sportwatch.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvelio.sportwatch.ble.util.BleLog;

/**
 * Hands scan events to the searcher on the looper this handler was built with.
 */
final class ScanHandler extends Handler {

	final BluetoothLeSearcher manager;

	ScanHandler(BluetoothLeSearcher manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		// what 0 adds the devices already connected to the search; what 1 carries a BluetoothDevice
		// in obj and the RSSI in arg1; any other value is ignored.
		if(msg.what == 0) {
			this.manager.searchConnectedDevices();
			return;
		}
		if(msg.what == 1) {
			try {
				BluetoothDevice device = (BluetoothDevice)msg.obj;
				
				int rssi = msg.arg1;
				BleLog.log("BluetoothLESearcher", new StringBuilder().append("ScanCallback onScanResult search :").append(device.getName()).append(",rssi :").append(rssi).append(",device :").append(device.getAddress()).toString());
				this.manager.onDeviceFound(device, msg.arg1);
			}catch(Exception e) {
				e.printStackTrace();
			}
 		}
	}
}
