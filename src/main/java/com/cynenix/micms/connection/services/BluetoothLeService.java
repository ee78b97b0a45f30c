/*
 * Runs as a bound Android service that owns one GATT connection and turns its traffic into watcher
 * calls and broadcast intents. Callers run initialize, then connect. The connected callback
 * creates the write queues, so notification setup and writes need ACTION_GATT_CONNECTED first.
 * Notified ECG packets are unpacked by ResponseParser, filtered and diagnosed sample by sample
 * with RTECG, and pushed straight to the registered watchers; other characteristic values become
 * intents. Descriptor and characteristic writes go through queues whose heads are written one at a
 * time and advanced in the write callbacks.
 */
package com.cynenix.micms.connection.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.cynenix.micms.connection.ecg.ResponseParser;
import com.cynenix.micms.connection.gatt.GattUuids;
import com.cynenix.micms.watcher.WatcherRegistry;
import com.cynenix.micms.watcher.EcgWatcher;
import com.cynenix.micms.util.ByteUtils2;
import com.cynenix.mirhythm.algthm.RTECG;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BluetoothLeService extends Service implements WatcherRegistry {
	private static final String logTag = BluetoothLeService.class.getSimpleName();
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt bluetoothGatt;
	/**
	 * Lead-off flag from the latest ECG packet, passed to RTECG and to the watchers with each of
	 * that packet's samples.
	 */
	private boolean leadOff;
	private List<EcgWatcher> watchers = new ArrayList<>();
	private String bluetoothDeviceAddress;
	/**
	 * Characteristics still waiting for their configuration descriptor write; the head is the one
	 * in flight.
	 */
	private Queue<BluetoothGattCharacteristic> descriptorQueue = null;
	private boolean descriptorEnabled;
	/**
	 * Pending writes, with the head in flight. It is null until the first connected callback, so
	 * writeCharacteristic throws NullPointerException before that.
	 */
	private Queue<BluetoothGattCharacteristic> characteristicQueue = null;
	
	@Override
	public void removeWatcher(EcgWatcher o) {
		if (null != watchers && watchers.contains(o)) {
			watchers.remove(o);
		}
	}

	@Override
	public void removeAll() {
		if (null != watchers) {
			watchers.clear();
		}
	}

	@Override
	public void addWatcher(EcgWatcher o) {
		// Membership is decided by equals, so a watcher equal to one already present is not added
		// twice.
		boolean exist = false;
		for (int i = 0; i < watchers.size(); i++) {
			if (watchers.get(i).equals(o)) {
				exist = true;
			}
		}
		if (!exist) {
			watchers.add(o);
		}
	}

	@Override
	public void notifyWatchers(List<Short> data, boolean isLeadOff, short type) {
		// ecgEvt is one slot shared by every sample in the call. It is passed to RTECG.diagnose,
		// and its first element is forwarded with each sample.
		short[] ecgEvt = new short[1];
		for (int i = 0; i < data.size(); i++) {
			short[] result = new short[1];
			result[0] = data.get(i);
			// Each sample is filtered in place as a one-element array, so watchers get the
			// filtered value. Every watcher sees the samples in packet order, with one type and
			// one lead-off flag for the whole packet.
			RTECG.filter(result, 1);
			RTECG.diagnose(result, isLeadOff, ecgEvt);
			for (int j = 0; j < watchers.size(); j++) {
				watchers.get(j).update(result[0], type, isLeadOff, ecgEvt[0]);
			}
		}
	}
	
	public void close() {
		if (null == bluetoothGatt) {
			return;
		}
		bluetoothGatt.close();
		// Clearing the reference makes disconnect, reads and writes log and return until connect
		// runs again.
		bluetoothGatt = null;
	}
	
	public boolean connect(String address) {
		if (null == bluetoothAdapter || address == null) {
			Log.w(logTag, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (null == device) {
			Log.w(logTag, "Device not found.  Unable to connect.");
			return false;
		}
		// autoConnect is false, so one direct attempt is made. Success or failure arrives later in
		// onConnectionStateChange, and true here only means the request was issued.
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		bluetoothDeviceAddress = address;
		return true;
	}

	public void disconnect() {
		if ((null == bluetoothAdapter) || (null == bluetoothGatt)) {
			Log.w(logTag, "BluetoothAdapter not initialized");
			return;
		}
		// close is not called here; it runs when the disconnected state callback arrives.
		bluetoothGatt.disconnect();
	}

	public void discoverServices() {
		if (null != bluetoothGatt) {
			bluetoothGatt.discoverServices();
		}
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (null == bluetoothGatt) {
			return null;
		}
		List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
		BluetoothGattService mcmService = bluetoothGatt.getService(GattUuids.customServiceUuid);
		BluetoothGattService batteryService = bluetoothGatt.getService(GattUuids.batteryServiceUuid);
		BluetoothGattService deviceInfoService = bluetoothGatt.getService(GattUuids.deviceInfoServiceUuid);
		// The result is all-or-nothing: if any of the three services is missing the list is empty.
		// It can only be filled after service discovery has finished.
		if (null != mcmService && null != batteryService && null != deviceInfoService) {
			services.add(mcmService);
			services.add(batteryService);
			services.add(deviceInfoService);
		}
		return services;
	}
	
	public boolean initialize() {
		if (bluetoothManager == null) {
			// "bluetooth" is the value of Context.BLUETOOTH_SERVICE.
			bluetoothManager = (BluetoothManager)getSystemService("bluetooth");
			if (bluetoothManager == null) {
				Log.e(logTag, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		return bluetoothAdapter != null;
	}
	
	private void broadcastAction(final String action) {
		sendBroadcast(new Intent(action));
	}
	
	private void handleCharacteristic(final BluetoothGattCharacteristic characteristic) {
		final byte[] data = characteristic.getValue();
		if (GattUuids.ecgWaveUuid.equals(characteristic.getUuid())) {
			// Byte 6 is read below as the lead-off flag, so shorter packets are dropped before
			// parsing.
			if (null == data || data.length < 7) {
				Log.w(logTag, "ECG wave packet too short");
				return;
			}
			List<Short> ecgData = ResponseParser.toECGWaveDatas(data);
			if (0 != data[6]) {
				leadOff = true;
			} else {
				leadOff = false;
			}
			// The second-to-last byte, read unsigned, is the type for every sample in the packet;
			// for a 13-byte packet that is byte 11.
			short type = (short) (data[data.length - 2] & 0xff);
			notifyWatchers(ecgData, leadOff, type);
		} else {
			Intent intent = null;
			if (GattUuids.commandResponseUuid.equals(characteristic.getUuid())) {
				intent = new Intent("com.cynenix.bluenrg.ACTION_GATT_COMMAND_AVAILABLE");
				intent.putExtra("ble_commands_response", data);
			} else if (GattUuids.stepDataUuid.equals(characteristic.getUuid())) {
				intent = new Intent("com.cynenix.bluenrg.ACTION_GATT_STEP_AVAILABLE");
				intent.putExtra("ble_step_data", ByteUtils2.bytes2Int(data));
			} else if (GattUuids.batteryLevelUuid.equals(characteristic.getUuid())) {
				if (null == data || data.length < 1) {
					return;
				}
				intent = new Intent("com.cynenix.bluenrg.ACTION_GATT_BATTARY_LEVEL");
				intent.putExtra("devices_battery_level", data[0]);
			} else if (GattUuids.manufacturerNameUuid.equals(characteristic.getUuid()) || GattUuids.serialNumberUuid.equals(characteristic.getUuid()) || GattUuids.hardwareRevisionUuid.equals(characteristic.getUuid()) || GattUuids.firmwareRevisionUuid.equals(characteristic.getUuid())) {
				intent = new Intent("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_SUCCESS");
				intent.putExtra("device_info", data);
			}
			if (null != intent) {
				sendBroadcast(intent);
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private final IBinder binder = new LocalBinder();

	/**
	 * Gives clients in the same process the service instance itself, so they call its methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// The GATT connection is released as soon as clients unbind, so a later bind must connect
		// again.
		close();
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		// This only requests a disconnect; the GATT object is closed by the state callback if it
		// arrives.
		disconnect();
		super.onDestroy();
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if ((null == bluetoothAdapter) || (null == bluetoothGatt)) {
			Log.w(logTag, "BluetoothAdapter not initialized");
			return;
		}
		// The value arrives in onCharacteristicRead, which routes it through handleCharacteristic.
		bluetoothGatt.readCharacteristic(characteristic);
	}

	public boolean readRemoteRssi() {
		if (null == bluetoothGatt) {
			return false;
		}
		return bluetoothGatt.readRemoteRssi();
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		int charaProp = characteristic.getProperties() | 0x10;
		if (charaProp > 0) {
			bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		}
		// The characteristic must have the Client Characteristic Configuration descriptor,
		// otherwise getDescriptor returns null and this line throws. Completion is reported in
		// onDescriptorWrite.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.clientConfigDescriptorUuid);
		descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		bluetoothGatt.writeDescriptor(descriptor);
	}

	public void setCharacteristicNotifications(Queue<BluetoothGattCharacteristic> characteristics, boolean enabled) {
		if ((null == bluetoothAdapter) || (null == bluetoothGatt)) {
			Log.w(logTag, "BluetoothAdapter not initialized");
			return;
		}
		// The caller's queue is kept, not copied, and onDescriptorWrite removes from it, so it
		// empties as writes succeed. An empty queue makes element throw NoSuchElementException.
		descriptorQueue = characteristics;
		descriptorEnabled = enabled;
		// Only the head is written now because a GATT connection handles one operation at a time;
		// the rest are chained from onDescriptorWrite.
		setCharacteristicNotification(descriptorQueue.element(), enabled);
	}
	
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if ((null == bluetoothAdapter) || (null == bluetoothGatt)) {
			Log.w(logTag, "BluetoothAdapter not initialized");
			return;
		}
		// Write type 1 is BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE.
		characteristic.setWriteType(1);
		characteristicQueue.add(characteristic);
		// The queue head is written, which is this characteristic only when nothing was pending.
		// The 20 ms sleep blocks the calling thread.
		bluetoothGatt.writeCharacteristic(characteristicQueue.element());
		SystemClock.sleep(20);
	}
	
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Log.d("ble", "alex107" + "onCharacteristicChanged");
			handleCharacteristic(characteristic);
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
			// Failed battery reads broadcast nothing, and other failed reads report GET_INFO_FAIL.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handleCharacteristic(characteristic);
			} else if (!GattUuids.batteryLevelUuid.equals(characteristic.getUuid())) {
				broadcastAction("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_FAIL");
			}
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
			// On success the finished head is dropped and the next one is written; on failure the
			// same head is written again.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				characteristicQueue.remove();
				if (characteristicQueue.size() > 0) {
					bluetoothGatt.writeCharacteristic(characteristicQueue.element());
				} else {
					characteristicQueue.clear();
				}
			} else if (characteristicQueue.size() > 0) {
				bluetoothGatt.writeCharacteristic(characteristicQueue.element());
			}
		}
		
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String intentAction;
			// Any other state is handled as a disconnect.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = "com.cynenix.bluenrg.ACTION_GATT_CONNECTED";
				// Fresh queues on each connection drop any writes left over from an earlier one.
				descriptorQueue = new LinkedList<>();
				characteristicQueue = new LinkedList<>();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = "com.cynenix.bluenrg.ACTION_GATT_DISCONNECTED";
				// close sets bluetoothGatt to null, so after a disconnect the caller must connect
				// again.
				close();
				Log.i(logTag, "Disconnected from GATT server.");
			} else if (newState == BluetoothProfile.STATE_CONNECTING) {
				Log.i(logTag, "connecting...");
				return;
			} else {
				intentAction = "com.cynenix.bluenrg.ACTION_GATT_DISCONNECTED";
				close();
			}
			broadcastAction(intentAction);
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				descriptorQueue.remove();
				if (descriptorQueue.size() > 0) {
					setCharacteristicNotification(descriptorQueue.element(), descriptorEnabled);
				} else {
					descriptorQueue.clear();
					// Sent once the whole batch has been written successfully.
					broadcastAction("com.cynenix.bluenrg.ACTION_GATT_NOTIFYCATION_SETTED");
				}
			} else if (descriptorQueue.size() > 0) {
				setCharacteristicNotification(descriptorQueue.element(), descriptorEnabled);
			}
		}
		
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Log.d("ble", "alex105" + "onReadRemoteRssi");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Intent intentRessi = new Intent("com.cynenix.bluenrg.ACTION_GATT_RSSI");
				// RSSI is a negative dBm value, so the absolute value is sent: -60 becomes 60.
				intentRessi.putExtra("devices_rssi", Math.abs(rssi));
				sendBroadcast(intentRessi);
			} else {
				Log.d(logTag, "onReadRemoteRssi error: " + status);
			}
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (BluetoothGatt.GATT_SUCCESS == status) {
				// Receivers can call getSupportedGattServices once this broadcast arrives.
				broadcastAction("com.cynenix.bluenrg.ACTION_GATT_SERVICES_DISCOVERED");
			} else {
				Log.w(logTag, "onServicesDiscovered received: " + status);
			}
		}
	};
}
