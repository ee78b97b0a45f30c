/*
 * Runs one Bluetooth LE link for a device manager. connectDevice opens it, and the GATT callback
 * then discovers the service and enables notifications; only after that does it report CONNECTED.
 * Outgoing frames go through write in 20-byte pieces, one at a time, while incoming notifications
 * go straight to handleData. awaitResponse lets a request poll a DataPackBlockingQueue for its
 * reply. disconnect clears the login flag, the write characteristic and the GATT object together.
 */
package com.pelrerex.sdk.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pelrerex.sdk.interfaces.ConnectionCallback;
import com.pelrerex.sdk.interfaces.Device2;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 蓝牙设备的连接层：通过串口透传服务收发字节，收到的数据交给 handleData，
 * 请求按序号等待应答。两种设备的管理类共用。
 */
public abstract class GattDeviceManager extends DeviceManager implements ConnectionCallback {
	public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * The descriptor that turns notifications on when ENABLE_NOTIFICATION_VALUE is written to it.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * 每次写入的最大字节数
	 */
	private static final int CHUNK_SIZE = 20;
	/**
	 * The longest wait for one piece's write confirmation; a 45-byte frame sent in three pieces
	 * may block for up to 3000 ms.
	 */
	private static final long WRITE_TIMEOUT_MS = 1000;

	protected final Context context;
	/**
	 * A single worker, so tasks submitted here run one after another; release stops it for good.
	 */
	protected final ExecutorService executor = Executors.newSingleThreadExecutor();
	protected final String logTag = simpleName;

	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic writeCharacteristic;
	private final Object writeLock = new Object();
	/**
	 * Set for each piece before the write and cleared by onCharacteristicWrite; it is only read or
	 * changed while writeLock is held.
	 */
	private boolean writePending;
	/**
	 * Volatile, so a request thread sees a change made by another thread without taking the lock.
	 */
	private volatile boolean loggedIn;

	protected GattDeviceManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 连接指定地址的设备，超时仍未连上则断开并通知 DISCONNECT
	 */
	public synchronized void connectDevice(String mac, DeviceType type, final int timeout) {
		this.deviceType = type;
		// Connecting again to the address already linked only re-reports CONNECTED; a new address
		// first drops the old link without notifying.
		if (isConnected() && mac.equals(address)) {
			callbackState(CONNECTION_STATE.CONNECTED);
			return;
		}
		disconnect(false);
		this.address = mac;
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		// A missing or disabled adapter, or a malformed address, fails at once with DISCONNECT and
		// no attempt is made, although the address has already been replaced.
		if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			callbackState(CONNECTION_STATE.DISCONNECT);
			return;
		}
		callbackState(CONNECTION_STATE.CONNECTING);
		final BluetoothGatt connecting = adapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
		gatt = connecting;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (GattDeviceManager.this) {
					// Acts only if this attempt is still current and unfinished, so a later
					// connect or a success is left alone. For example, after connecting to A and
					// then B within the timeout, A's timer finds B's gatt and does nothing.
					if (gatt == connecting && connectionState == CONNECTION_STATE.CONNECTING) {
						disconnect(true);
					}
				}
			}
		}, timeout);
	}

	/**
	 * 未连接时以状态 3 回调该类型并返回 false
	 */
	public boolean checkBluetoothState(short callbackType) {
		if (isConnected()) {
			return true;
		}
		CallbackData<Object> cd = new CallbackData<Object>();
		cd.setCallbackType(callbackType);
		cd.setStatus(3);
		dataCallback(cd);
		return false;
	}

	protected boolean isLoggedIn() {
		return loggedIn;
	}

	@Override
	public synchronized void dataCallback(CallbackData data) {
		// Results of type 1000 set the login flag from their success flag, so requests that need
		// login follow that result; every result still goes on to the superclass.
		if (data.getCallbackType() == 1000) {
			loggedIn = data.isSuccess();
		}
		super.dataCallback(data);
	}

	/**
	 * 分段写入一帧，每段等待写入完成
	 */
	protected boolean write(byte[] frame) {
		// Read once, so every piece of this frame uses the same objects; a null means there is no
		// link, and write fails without trying.
		BluetoothGatt current = gatt;
		BluetoothGattCharacteristic characteristic = writeCharacteristic;
		if (current == null || characteristic == null) {
			return false;
		}
		synchronized (writeLock) {
			for (int offset = 0; offset < frame.length; offset += CHUNK_SIZE) {
				// For example, 45 bytes go out as bytes 0 to 20, 20 to 40 and 40 to 45; an empty
				// frame writes nothing and returns true.
				byte[] chunk = Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + CHUNK_SIZE));
				characteristic.setValue(chunk);
				writePending = true;
				// A refused write ends the frame early; pieces already sent are not taken back.
				if (!current.writeCharacteristic(characteristic)) {
					writePending = false;
					return false;
				}
				long deadline = SystemClock.uptimeMillis() + WRITE_TIMEOUT_MS;
				while (writePending) {
					long left = deadline - SystemClock.uptimeMillis();
					if (left <= 0) {
						writePending = false;
						return false;
					}
					try {
						// The time left is recomputed after each wake, so early wakeups do not
						// stretch the wait past 1000 ms.
						writeLock.wait(left);
					} catch (InterruptedException e) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 等待该序号的应答，超时返回 null
	 */
	protected <P> P awaitResponse(DataPackBlockingQueue<P> queue, int sequence, int timeout) {
		long deadline = SystemClock.uptimeMillis() + timeout;
		// Polls every 10 ms and stops early if the link drops; a timeout of 0 or less just peeks
		// once.
		while (SystemClock.uptimeMillis() < deadline && isConnected()) {
			P response = queue.peek(sequence);
			if (response != null) {
				return response;
			}
			SystemClock.sleep(10);
		}
		// One last look catches a reply stored during the final sleep.
		return queue.peek(sequence);
	}

	@Override
	public void disconnect() {
		disconnect(true);
	}

	/**
	 * @param notify 是否通知 DISCONNECT 状态
	 */
	public synchronized void disconnect(boolean notify) {
		loggedIn = false;
		writeCharacteristic = null;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		// DISCONNECT is reported only once: a repeated call, or notify set to false, just sets the
		// field directly.
		if (notify && connectionState != CONNECTION_STATE.DISCONNECT) {
			callbackState(CONNECTION_STATE.DISCONNECT);
		} else {
			connectionState = CONNECTION_STATE.DISCONNECT;
		}
	}

	@Override
	public void release() {
		disconnect(false);
		// shutdownNow interrupts a running task and rejects any later submission, so the executor
		// cannot be used after release.
		executor.shutdownNow();
		synchronized (this) {
			callbacks.clear();
		}
	}

	protected void onConnectionStateChanged(CONNECTION_STATE state) {
		callbackState(state);
	}

	@Override
	public void onStateChanged(Device2 master, CONNECTION_STATE state) {
		onConnectionStateChanged(state);
	}

	@Override
	public Device2 getMaster() {
		return this;
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// Events from an older, replaced connection close that object and are otherwise
			// ignored.
			if (g != gatt) {
				g.close();
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				disconnect(true);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(SERVICE_UUID);
			BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
			BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(WRITE_UUID);
			BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CLIENT_CONFIG);
			// A missing service, write characteristic or notify descriptor fails the link instead
			// of leaving it half ready.
			if (status != BluetoothGatt.GATT_SUCCESS || write == null || config == null) {
				disconnect(true);
				return;
			}
			// Set before notifications are on, but CONNECTED still waits for onDescriptorWrite.
			writeCharacteristic = write;
			g.setCharacteristicNotification(notify, true);
			config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			if (!g.writeDescriptor(config)) {
				disconnect(true);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				onStateChanged(GattDeviceManager.this, CONNECTION_STATE.CONNECTED);
			} else {
				disconnect(true);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			synchronized (writeLock) {
				// Any status, success or failure, ends the wait for the current piece.
				writePending = false;
				writeLock.notifyAll();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			// Each notification is passed on by itself; joining pieces into frames, if that is
			// needed, is left to handleData.
			if (value != null && value.length > 0) {
				handleData(value);
			}
		}
	};
}
