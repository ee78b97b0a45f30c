/*
 * Process-wide singleton that pairs or connects a Bluetooth device through profile 4, the HID
 * input-device profile. At construction it requests a proxy for that profile, and the listener
 * stores the proxy when the service connects and clears it on disconnect. connect() does nothing
 * while no proxy is held. pariOrConected chooses by bond state: an unbonded device is bonded, a
 * bonded one is connected through the proxy, and one still bonding is left alone. removeBond
 * unbonds each bonded device that reports itself connected. getInstance(Context) must run before
 * getInstance(), which otherwise returns null.
 */
package com.solmeza.multi.mode;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmeza.multi.util.DebugLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class PariModel {

	private static PariModel pariModel;

	/**
	 * Written only by mListener; null until the profile service connects and after it disconnects.
	 */
	private BluetoothProfile mBluetoothProfile;

	private Context context;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	};

	private BluetoothProfile.ServiceListener mListener = new BluetoothProfile.ServiceListener() {

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {

			DebugLog.i("mConnectListener onServiceConnected");

			// 4: HID 输入设备 profile
			if (profile == 4) {
				try {
					mBluetoothProfile = proxy;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {

			DebugLog.i("mConnectListener onServiceConnected");
			if (profile == 4) {
				// With the proxy cleared, connect() returns early until the service connects
				// again.
				mBluetoothProfile = null;
			}

		}
	};

	/**
	 * The proxy request answers later, so mBluetoothProfile is still null right after
	 * construction. Any exception here, including one from a missing default adapter, is only
	 * printed.
	 */
	private PariModel(Context context) {
		this.context = context;
		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			mBluetoothAdapter.getProfileProxy(context, mListener, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static PariModel getInstance() {
		return pariModel;
	}

	public static PariModel getInstance(Context context) {
		// Only the first caller's context is kept; later contexts are ignored.
		if (pariModel == null) {
			pariModel = new PariModel(context);
		}
		return pariModel;
	}

	/**
	 * Only logs the bond state; it has no effect on pairing.
	 */
	private void printlDeviceState(int state) {
		switch (state) {
		case BluetoothDevice.BOND_NONE:
			DebugLog.d("未绑定......");

			break;

		case BluetoothDevice.BOND_BONDING:
			DebugLog.d("绑定中......");

			break;

		case BluetoothDevice.BOND_BONDED:
			DebugLog.d("已绑定。。。。");
			break;

		default:
			break;
		}
	}

	public void closeResource(Context context) {
	}

	public void connect(BluetoothDevice device) {
		DebugLog.i("connect device:" + device);
		if (mBluetoothProfile == null)
			return;

		try {
			// connect(BluetoothDevice) is looked up by reflection on the proxy's runtime class; if
			// it is absent or throws, the error is printed and nothing else happens.
			Method connect = mBluetoothProfile.getClass().getMethod("connect", BluetoothDevice.class);
			connect.invoke(mBluetoothProfile, device);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void pair(BluetoothDevice device) {

		DebugLog.i("pair device:" + device);
		try {
			int deviceState = device.getBondState();
			printlDeviceState(deviceState);
			// Bonding starts only from BOND_NONE; a device already bonding or bonded is just
			// logged. The result of createBond is logged, not returned.
			if (deviceState == BluetoothDevice.BOND_NONE) {
				DebugLog.d("device.createBond():" + device.createBond());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only on the first device in the GATT-connected list and ignores the rest; a null or
	 * empty list ends the call with no action.
	 */
	public void pariOrConected() {
		BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager == null) {
			return;
		}

		List<BluetoothDevice> devices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
		if (devices == null) {
			return;
		}
		if (devices.isEmpty()) {
			return;
		}

		BluetoothDevice device = devices.get(0);
		if (device == null) {
			DebugLog.d("device is nullllllllllllllllllllllll");
			return;
		}
		// A device in BOND_BONDING matches neither branch, so nothing is done for it.
		if (device.getBondState() == BluetoothDevice.BOND_NONE)
			pair(device);
		else if (device.getBondState() == BluetoothDevice.BOND_BONDED)
			connect(device);
	}

	/**
	 * Same bond-state decision as the no-argument overload, applied to a device the caller
	 * supplies.
	 */
	public void pariOrConected(BluetoothDevice device) {
		if (device == null) {
			DebugLog.d("device is nullllllllllllllllllllllll");
			return;
		}
		if (device.getBondState() == BluetoothDevice.BOND_NONE)
			pair(device);
		else if (device.getBondState() == BluetoothDevice.BOND_BONDED)
			connect(device);
	}

	/**
	 * Returns true whenever the bonded set was read, even if no device was unbonded or the loop
	 * stopped on an exception. Returns false only when the manager or set is null or reading the
	 * set throws.
	 */
	public boolean removeBond() {
		DebugLog.d("removeBond");
		BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

		if (mBluetoothManager == null) {
			return false;
		}

		try {
			Set<BluetoothDevice> bluetoothDeviceSet = mBluetoothManager.getAdapter().getBondedDevices();

			if (bluetoothDeviceSet == null) {
				return false;
			}

			DebugLog.d("bluetoothDeviceSet:" + bluetoothDeviceSet.size());
			// This try wraps the whole loop, so one device failing its reflective calls stops the
			// remaining devices from being checked.
			try {
				for (BluetoothDevice bluetoothDevice : bluetoothDeviceSet) {


					// isConnected and removeBond are reached by reflection on each bonded
					// BluetoothDevice.
					Method isConnectedMethod = bluetoothDevice.getClass().getMethod("isConnected");
					boolean isConnected = (Boolean)isConnectedMethod.invoke(bluetoothDevice);

					DebugLog.d(bluetoothDevice.getAddress()+","+isConnected);
					if (isConnected) {
						Method m = bluetoothDevice.getClass().getMethod("removeBond");
						m.invoke(bluetoothDevice);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
