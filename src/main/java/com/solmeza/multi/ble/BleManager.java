/*
 * Runs one link at a time through a fixed chain. connect drops any old link, opens GATT and arms a
 * 30 s timeout. The connected state starts service discovery, and discovery switches on
 * notifications through the CCCD. The descriptor write, or a band without a CCCD, then marks the
 * link ready. Frames given to write wait in a FIFO queue until then, and afterwards go out one at
 * a time. Each frame is released by its write confirmation or by a 5 s timeout. GATT callbacks
 * change the fields only on the main thread, and close resets them all.
 */
package com.solmeza.multi.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solmeza.multi.nativeprotocol.ProtocolUtils;

import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The GATT link to one band. The band offers SERVICE_UUID with WRITE_UUID (frames from the app,
 * written one at a time, each waiting for the write confirmation) and NOTIFY_UUID (frames from the
 * band, switched on through its CCCD). Every GATT callback is moved to the main thread; frames from
 * the band go to ProtocolUtils, link events to the AppBleListeners.
 */
public class BleManager {
	/**
	 * Short 16-bit ids (ff00, ff01, ff02) in the Bluetooth base UUID; 2902 is the standard Client
	 * Characteristic Configuration Descriptor.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
	private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * 30000 ms (30 s) for the link to come up, armed again on each reconnect; 5000 ms for each
	 * frame's write confirmation.
	 */
	public static final long CONNECT_TIME_OUT = 30000;
	public static final long SEND_TIME_OUT = 5000;

	private static BleManager instance;

	/**
	 * true: when the band drops the link, it is opened again. ProtocolUtils.setUnConnect clears it.
	 */
	public boolean unConnect;

	/**
	 * Set through init before connect, because connectGatt needs it.
	 */
	private Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArrayList<AppBleListener> listeners = new CopyOnWriteArrayList<>();
	/**
	 * queue holds frames not yet written; sending is the one frame in flight (null when the slot
	 * is free); ready is set once notifications are on.
	 */
	private final LinkedList<byte[]> queue = new LinkedList<>();
	private BluetoothGatt gatt;
	private String address;
	private String linkType;
	private BluetoothGattCharacteristic writeCharacteristic;
	private boolean ready;
	private byte[] sending;

	public static synchronized BleManager getInstance() {
		if (instance == null) {
			instance = new BleManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void addListener(AppBleListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(AppBleListener listener) {
		listeners.remove(listener);
	}

	/** Address of the band last linked. */
	public String getAddress() {
		return address;
	}

	/** Opens a link to the band at mac; linkType goes back with the link's events. */
	public void connect(String mac, String linkType) {
		// Drops the old link with its queued frames and timers, so events of a previous band
		// cannot mix with this one.
		close();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A missing adapter or malformed MAC is reported at once, without an onBLEConnecting
		// event.
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			for (AppBleListener listener : listeners) {
				listener.onBlueToothError(BluetoothGatt.GATT_FAILURE);
			}
			return;
		}
		address = mac;
		this.linkType = linkType;
		for (AppBleListener listener : listeners) {
			listener.onBLEConnecting(linkType);
		}
		// autoConnect false asks for a direct connection attempt.
		gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
		if (gatt == null) {
			fail(BluetoothGatt.GATT_FAILURE);
			return;
		}
		handler.postDelayed(connectTimeOut, CONNECT_TIME_OUT);
	}

	/** Closes the link without reopening it. */
	public void disconnect() {
		unConnect = false;
		close();
	}

	/** Queues a frame for the band; dropped when no link is open. */
	public void write(byte[] frame) {
		// With no link the frame is dropped; with a link that is not yet ready it waits in the
		// queue until linkReady.
		if (gatt == null) {
			return;
		}
		queue.add(frame);
		writeNext();
	}

	private void writeNext() {
		// A frame goes out only when the link is ready, no frame is in flight and something is
		// queued.
		if (!ready || sending != null || queue.isEmpty()) {
			return;
		}
		sending = queue.poll();
		handler.postDelayed(sendTimeOut, SEND_TIME_OUT);
		writeCharacteristic.setValue(sending);
		// A refused write is handled at once as a timeout. For example, with a queue of A and B
		// where A is refused, onDataSendTimeOut(A) runs and B is tried next.
		if (!gatt.writeCharacteristic(writeCharacteristic)) {
			handler.removeCallbacks(sendTimeOut);
			sendTimeOut.run();
		}
	}

	private final Runnable sendTimeOut = new Runnable() {
		@Override
		public void run() {
			byte[] lost = sending;
			sending = null;
			for (AppBleListener listener : listeners) {
				listener.onDataSendTimeOut(lost);
			}
			writeNext();
		}
	};

	private final Runnable connectTimeOut = new Runnable() {
		@Override
		public void run() {
			// Closing before telling the listeners lets a listener call connect again from a clean
			// state.
			close();
			for (AppBleListener listener : listeners) {
				listener.onBLEConnectTimeOut();
			}
		}
	};

	private void close() {
		handler.removeCallbacks(connectTimeOut);
		handler.removeCallbacks(sendTimeOut);
		queue.clear();
		sending = null;
		ready = false;
		if (gatt != null) {
			// gatt is cleared before the old link is shut, so events still posted for it fail the
			// g == gatt check and are dropped.
			BluetoothGatt old = gatt;
			gatt = null;
			old.disconnect();
			old.close();
		}
	}

	private void fail(int errorCode) {
		close();
		for (AppBleListener listener : listeners) {
			listener.onBlueToothError(errorCode);
		}
	}

	/**
	 * Reached from onDescriptorWrite, or directly when the band has no CCCD; it sends any frames
	 * queued during setup.
	 */
	private void linkReady(BluetoothGatt g, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			fail(status);
			return;
		}
		ready = true;
		for (AppBleListener listener : listeners) {
			listener.onServiceDiscover(g, status);
		}
		writeNext();
	}

	private void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
		// Any state change ends the wait for the link, so service discovery itself has no timeout.
		handler.removeCallbacks(connectTimeOut);
		if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
			for (AppBleListener listener : listeners) {
				listener.onBLEConnected(g);
			}
			// If discovery cannot be started, the link is closed and reported.
			if (!g.discoverServices()) {
				fail(BluetoothGatt.GATT_FAILURE);
			}
			return;
		}
		if (newState != BluetoothProfile.STATE_DISCONNECTED) {
			return;
		}
		// A drop empties the queue and the in-flight slot but keeps the gatt object, so it can be
		// reopened below.
		handler.removeCallbacks(sendTimeOut);
		queue.clear();
		sending = null;
		ready = false;
		for (AppBleListener listener : listeners) {
			listener.onBLEDisConnected(linkType);
		}
		// A listener may have closed or replaced the link meanwhile.
		if (g != gatt) {
			return;
		}
		if (unConnect) {
			for (AppBleListener listener : listeners) {
				listener.onBLEConnecting(linkType);
			}
			// The same BluetoothGatt is reconnected; a fresh 30 s timeout guards the attempt.
			g.connect();
			handler.postDelayed(connectTimeOut, CONNECT_TIME_OUT);
		} else {
			gatt = null;
			g.close();
		}
	}

	private void onServicesDiscovered(BluetoothGatt g, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			fail(status);
			return;
		}
		BluetoothGattService service = g.getService(SERVICE_UUID);
		BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
		writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
		if (notify == null || writeCharacteristic == null) {
			fail(BluetoothGatt.GATT_FAILURE);
			return;
		}
		// This only enables local delivery; the band starts notifying after the CCCD write below,
		// and the link is not ready until that write is confirmed.
		g.setCharacteristicNotification(notify, true);
		BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD_UUID);
		if (descriptor == null) {
			linkReady(g, BluetoothGatt.GATT_SUCCESS);
			return;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if (!g.writeDescriptor(descriptor)) {
			fail(BluetoothGatt.GATT_FAILURE);
		}
	}

	/**
	 * Any write confirmation, whatever its status, frees the slot for the next frame.
	 */
	private void writeDone() {
		handler.removeCallbacks(sendTimeOut);
		sending = null;
		writeNext();
	}

	private void onReceive(BluetoothGattCharacteristic characteristic, byte[] value) {
		// Only frames from the notify characteristic reach the protocol decoder.
		if (NOTIFY_UUID.equals(characteristic.getUuid()) && value != null) {
			ProtocolUtils.getInstance().onReceive(value);
		}
	}

	/** Runs on Binder threads; each event is handed to the main thread, for the current link only. */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		// The check runs on the main thread, so an event from a link closed or replaced after it
		// was posted is dropped.
		private void post(final BluetoothGatt g, final Runnable event) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g == gatt) {
						event.run();
					}
				}
			});
		}

		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
			post(g, new Runnable() {
				@Override
				public void run() {
					BleManager.this.onConnectionStateChange(g, status, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			post(g, new Runnable() {
				@Override
				public void run() {
					BleManager.this.onServicesDiscovered(g, status);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
			post(g, new Runnable() {
				@Override
				public void run() {
					linkReady(g, status);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			post(g, new Runnable() {
				@Override
				public void run() {
					writeDone();
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			// The characteristic's value can be overwritten by the next notification before the
			// main thread reads it, so a copy is passed on.
			byte[] value = characteristic.getValue();
			onCharacteristicChanged(g, characteristic, value == null ? null : value.clone());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic,
				final byte[] value) {
			post(g, new Runnable() {
				@Override
				public void run() {
					onReceive(characteristic, value);
				}
			});
		}
	};
}
