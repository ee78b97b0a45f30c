/*
 * Runs BLE work for the app as a bound service: it scans for a device, connects over GATT and
 * exchanges commands and replies with it, reporting every event as a broadcast Intent whose
 * optional extra is a String. A manual scan reports each advertisement it sees, while an automatic
 * scan looks only for the stored MAC and name and ends after a 12 s timeout. Clients are expected
 * to call initBtBle (via a scan method), then connectBtble, wait for
 * ACTION_GATT_SERVICES_DISCOVERED, enable notifications, and only then send real-time (RTD) or
 * history requests. Replies arrive through onCharacteristicChanged and are routed by the flags
 * rtdPending, rtdQueued, historyReading and sleepSetPending. These flags keep one request in
 * flight at a time, park an RTD request that arrives mid-download, and step a history download
 * through T1 frames, sleep frames and a final time-set command.
 */
package com.wellarix.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.wellarix.model.SmartDeviceInfo;

import java.util.UUID;

/**
 * 
 * @ClassName: BluetoothLeService
 * @Description: 低耗蓝牙服务
 * 
 */
public class BluetoothLeService extends Service {

	/**
	 * Returned from onBind so that a bound client can call getService and use this instance
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;

		}
	}

	// 蓝牙管理者类
	private BluetoothManager bluetoothManager;

	// 蓝牙适配器
	private BluetoothAdapter bluetoothAdapter;

	// 低功耗执行者类
	private BluetoothGatt bluetoothGatt;

	// 绑定服务
	private final IBinder binder = new LocalBinder();

	private static final String LOG_TAG = BluetoothLeService.class
			.getSimpleName();

	// 手动扫描蓝牙设备时，保存的扫描结果
	private BluetoothDevice scannedDevice;

	/**
	 * Both are filled in by onServicesDiscovered and stay null until discovery succeeds or when
	 * the UUID is absent. Writes go through writeChara, and notifications are configured on
	 * readChara's descriptor.
	 */
	private BluetoothGattCharacteristic readChara, writeChara;

	/**
	 * Signal strength of the advertisement last seen in manual scan mode, to be read together with
	 * getmScanedNewDevice after ACTION_ADD_DEVICE.
	 */
	private int rssi;

	// 扫描模式
	/**
	 * 0：无
	 * 
	 * 1：手动扫描模式
	 * 
	 * 2：自动扫描模式
	 */
	private int scanMode = 0;

	// 设备查找标记
	private static int deviceFound;

	/**
	 * Target device for the auto-scan match and for connectBtble. It is set by autoScanSmartDevice
	 * or boundSelectedDevice, and connectDevice refuses to connect while either value is null.
	 */
	private String deviceMac;
	private String deviceName;
	// 搜索超时任务
	private final Runnable scanTimeoutTask = new Runnable() {

		// Posted by startLeScan to fire 12 s later. It stops the scan even if the auto-scan
		// callback already did so after a match.
		@Override
		public void run() {
			bluetoothAdapter.stopLeScan(leScanCallback);
			stopHandler.removeCallbacks(scanTimeoutTask);
			// Both scans share this task; for a manual scan the outcome is always reported as a
			// plain end of scan.
			if (scanMode == 2) {
				// deviceFound becomes 1 only when onLeScan matched the target during this scan,
				// because autoScanSmartDevice resets it to 0 before starting.
				if (deviceFound == 0) {
					// 发送未找到设备广播
					broadcastAction("com.wellarix.smartpregnant.ACTION_DEVICE_NOT_FOUD");
				} else {
					// 正常停止广播
					broadcastAction("com.wellarix.smartpregnant.ACTION_END_SCAN");
				}
			} else {
				broadcastAction("com.wellarix.smartpregnant.ACTION_END_SCAN");
			}
		}
	};

	// 写入设备数据
	private byte[] pendingData;

	private Handler handler = new Handler();
	/**
	 * Holds only the scan timeout; startLeScan clears every message on it before posting a new
	 * timeout.
	 */
	private Handler stopHandler = new Handler();
	// 历史温度请求标记
	private int historyPhase = 0;
	private long lastTimestamp = 0;
	// 整睡眠数据请求标记
	private boolean sleepSetPending = false;
	// 历史温度请求数据缓存
	private byte[] historyData;
	// 历史温度请求发送标记
	private boolean historyReading = false;
	// 实时温度请求结果处理标记
	private boolean rtdPending = false;
	// 实时温度请求缓存中标记
	private boolean rtdQueued = false;
	// 实时温度请求缓存
	private byte[] rtdData = null;
	// 缓存中的历史温度请求数据
	private byte[] historySendData = null;
	// 请求总数据失败重试次数
	private int frameRetryCount = 0;
	// 请求单包数据失败重试次数
	private int partRetryCount = 0;
	/**
	 * Set by killService and cleared when connectDevice opens a new connection; the disconnect
	 * callback reads it, but only to choose a log line.
	 */
	private boolean closing = false;

	/**
	 * Bounds three things: the extra send attempts in readRtdData, frame-level retries and
	 * packet-level retries in handleFrameState.
	 */
	private static final int RETRY_COUNT = 3;

	/**
	 * 
	 * @Title: broadcastAction
	 * @Description: 广播action类型Intent
	 * @param action
	 */
	private void broadcastAction(String action) {
		// Sends the action with no extras, so receivers can tell events apart only by the action
		// string.
		Intent intent;
		intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * 
	 * @Title: JudgeBtBle
	 * 
	 * @Description: 判断ble是否可用
	 * @return
	 * @see boolean
	 */
	public boolean JudgeBtBle() {
		// True only when initBtBle has set the adapter and connectDevice has created a GATT; the
		// actual link state is not checked. Every GATT helper returns silently when this is false.
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 
	 * 
	 * @Title: autoScanSmartDevice
	 * 
	 * @Description: 自动搜索指定设备
	 * @param context
	 * @param deviceInfo
	 * @see void
	 */
	public void autoScanSmartDevice(Context context, SmartDeviceInfo deviceInfo) {
		// Resetting deviceFound here lets the timeout report "not found" unless this particular
		// scan produces a match.
		scanMode = 2;
		deviceFound = 0;
		deviceMac = deviceInfo.getDeviceAddress();
		deviceName = deviceInfo.getDeviceName();

		// 启动搜索蓝牙设备
		initBtBle(context);
	}

	/**
	 * 
	 * @Title: boundSelectedDevice
	 * 
	 * @Description: 绑定选中的设备
	 * @param deviceInfo
	 * @see void
	 */
	public void boundSelectedDevice(SmartDeviceInfo deviceInfo) {
		deviceMac = deviceInfo.getDeviceAddress();
		deviceName = deviceInfo.getDeviceName();
	}

	/**
	 * 
	 * @Title: broadcastUpdate
	 * @Description: 广播action和extra类型Intent
	 * @param action
	 * @param extra
	 */
	public void broadcastUpdate(final String action, String extra) {
		final Intent intent;
		intent = new Intent(action);
		// A null or empty extra leaves out the EXTRA_DATA key entirely, so receivers must cope
		// with a missing extra.
		if (extra != null && extra.length() > 0) {
			intent.putExtra("com.wellarix.smartpregnant.EXTRA_DATA", extra);
		}
		sendBroadcast(intent);
	}

	/**
	 * 
	 * @Title: broadcastUpdate
	 * @Description: 广播action和byte类型Intent
	 * @param action
	 * @param extra
	 */
	public void broadcastUpdate(final String action, byte[] extra) {
		final Intent intent;
		intent = new Intent(action);
		// The bytes are converted to a hex string, so both overloads store a String under the same
		// key.
		if (extra != null && extra.length > 0) {
			intent.putExtra("com.wellarix.smartpregnant.EXTRA_DATA",
					ByteUtil.bytes2HexString(extra));
		}
		sendBroadcast(intent);
	}

	public void clearAllVar() {
		// Drops any queued RTD request, the pending and history command state, both retry counts
		// and DataParser's buffered data; the connection and the scan are left alone.
		resetRtdState();
		clearPendingData();
		resetRetryCounters();
		DataParser.clearVar();
	}

	/**
	 * 
	 * @Title: closeBtble
	 * 
	 * @Description: 关闭低功耗蓝牙
	 * @see void
	 */
	public void closeBtble() {

		// The null guard makes repeated calls harmless. Once gatt is null, JudgeBtBle is false and
		// every GATT operation becomes a no-op until connectDevice runs again.
		if (bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.close();
		bluetoothGatt = null;
	}

	/**
	 * @Title: connectBtble
	 * @Description: 连接低功耗蓝牙
	 * @return
	 */
	public boolean connectBtble() {
		// Uses the MAC and name stored by autoScanSmartDevice or boundSelectedDevice.
		return connectDevice(deviceMac, deviceName);
	}

	/**
	 * 
	 * @Title: disconnectBtble
	 * 
	 * @Description: 断开蓝牙
	 * @see void
	 */
	public void disconnectBtble() {

		if (!JudgeBtBle()) {
			return;
		}
		// This only requests the disconnect; onConnectionStateChange later broadcasts
		// ACTION_GATT_DISCONNECTED if the stack reports it.
		bluetoothGatt.disconnect();

	}

	/**
	 * 
	 * @Title: getCharacteristicDescriptor
	 * 
	 * @Description: 得到特征值的描述信息
	 * @see void
	 */
	public void getCharacteristicDescriptor(
			BluetoothGattDescriptor bluetoothGattDescriptor) {

		if (!JudgeBtBle()) {
			return;
		}

		bluetoothGatt.readDescriptor(bluetoothGattDescriptor);

	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public int getRssi() {
		return rssi;
	}

	public BluetoothGattCharacteristic getmReadChara() {
		return readChara;
	}

	public BluetoothDevice getmScanedNewDevice() {
		return scannedDevice;
	}

	public BluetoothGattCharacteristic getmWriteChara() {
		return writeChara;
	}

	/**
	 * 
	 * @Title: initBtBle
	 * 
	 * @Description: 初始化低功耗蓝牙
	 * @return
	 * @see boolean
	 */
	public boolean initBtBle(Context context) {
		// Every failure shows a Toast on the given context and returns false. The manager is
		// cached after the first call, but the adapter is fetched again each time.
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, "手机不支持蓝牙4.0", Toast.LENGTH_LONG).show();
			return false;
		}

		// 初始化BluetoothManager
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context
					.getSystemService(context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Toast.makeText(context, "初始化蓝牙失败", Toast.LENGTH_LONG).show();
				return false;
			}
		}

		// 初始化BluetoothAdapter。
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Toast.makeText(context, "初始化蓝牙失败", Toast.LENGTH_LONG).show();

			return false;
		}

		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isEnabled()) {
				// Bluetooth is already on, so the scan is posted with no delay.
				scanHandler.postDelayed(scanStartTask, 0);
			} else {
				// 开启蓝牙设备
				bluetoothAdapter.enable();
				// enable() does not wait for the radio to come up, so the scan is delayed by 2000
				// ms. A true return therefore means the scan was scheduled, not that it has
				// started.
				scanHandler.postDelayed(scanStartTask, 2000);
			}
		}

		return true;
	}

	public void killService() {

		// Set first so the disconnect callback can see that this shutdown was requested. The order
		// matters: clear state, disconnect while gatt still exists, close, then stop the service.
		closing = true;

		clearAllVar();
		disconnectBtble();
		closeBtble();

		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Disconnect must run before closeBtble, because closeBtble nulls gatt and JudgeBtBle
		// would then make disconnectBtble return early.
		disconnectBtble();
		closeBtble();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flag,
			final int startId) {
		return super.onStartCommand(intent, flag, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {

		// Only closes the GATT; disconnectBtble is not called here.
		closeBtble();

		return super.onUnbind(intent);
	}

	/**
	 * 
	 * @Title: readCharacteristic
	 * 
	 * @Description: 读取特征值
	 * @param bluetoothGattCharacteristic
	 * @see void
	 */
	public void readCharacteristic(
			BluetoothGattCharacteristic bluetoothGattCharacteristic) {

		if (!JudgeBtBle()) {
			return;
		}

		bluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);

	}

	public void readHistoryData(byte[] bytes) {
		// The command becomes both pendingData and historyData; historyData is what frame-level
		// retries resend. historyPhase 0 sends replies to DataParser. The write happens regardless
		// of rtdPending, and historyReading is set only after it.
		pendingData = bytes;
		historyData = pendingData;
		historyPhase = 0;

		write2Device(historyData);

		broadcastUpdate("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_SEND", pendingData);
		historyReading = true;

	}

	/**
	 * 
	 * @Title: readRssi
	 * 
	 * @Description: 读取Rssi值
	 * @see void
	 */
	public void readRssi() {

		if (!JudgeBtBle()) {
			return;
		}

		bluetoothGatt.readRemoteRssi();

	}

	/**
	 * 
	 * @Title: readRtdData
	 * @Description: 通蓝牙过向设备发送请求获取原始数据。
	 * @param readCmd
	 */
	public void readRtdData(final byte[] readCmd) {
		// sendRtdData returns false in one case only: no history download is running, an RTD
		// request is in flight and another is already queued. Up to RETRY_COUNT further attempts
		// then run back to back with no wait, all within this call.
		if (sendRtdData(readCmd)) {

		} else {
			for (int i = 0; i < RETRY_COUNT && !sendRtdData(readCmd); i++) {
			}
		}
	}

	/**
	 * 
	 * @Title: scanSmartDevices
	 * @Description: 手动搜索蓝牙设备
	 * 
	 *               ACTION_ADD_DEVICE广播：发现设备时发送该广播。
	 * 
	 * @param context
	 */
	public void scanSmartDevices(Context context) {

		// Mode 1 makes onLeScan store and broadcast every advertisement it sees until the timeout
		// or stopScan.
		scanMode = 1;

		// 启动搜索蓝牙设备
		initBtBle(context);
	}

	/**
	 * 
	 * @Title: setCharacteristicNotification
	 * @Description: 设置特征值
	 * @param characteristic
	 * @param enable
	 */
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enable) {
		if (!JudgeBtBle()) {
			return;
		}

		// Enabling notifications locally is followed by a write to the standard client
		// characteristic configuration descriptor (0x2902). That descriptor is always looked up on
		// readChara, not on the characteristic passed in.
		bluetoothGatt.setCharacteristicNotification(characteristic, enable);
		byte[] descriptorValue;
		BluetoothGattDescriptor descriptor;
		descriptor = readChara.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		if (enable && descriptor != null) {
			descriptorValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
			descriptor.setValue(descriptorValue);
		} else {
			if (descriptor != null) {
				descriptorValue = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
				descriptor.setValue(descriptorValue);
			}
		}
		if (descriptor != null) {
			bluetoothGatt.writeDescriptor(descriptor);
			// Broadcast as soon as the write is requested; onDescriptorWrite only logs, so success
			// is never confirmed to clients.
			broadcastAction("com.wellarix.smartpregnant.ACTION_SET_CHARA");
		}
	}

	/**
	 * 
	 * @Title: stopScan
	 * 
	 * @Description: 停止搜索
	 * @see void
	 */
	public void stopScan() {
		// Requires initBtBle to have set the adapter. It also cancels the pending timeout, so no
		// end-of-scan broadcast follows.
		bluetoothAdapter.stopLeScan(leScanCallback);
		stopHandler.removeCallbacks(scanTimeoutTask);
	}

	/**
	 * @Title: write2Device
	 * @Description: 发送数据到蓝牙设备
	 * @param data
	 */
	public void write2Device(byte[] data) {
		// Null data is only logged; otherwise the data goes to writeChara, and nothing is sent
		// before discovery has found it.
		if (data != null) {
			System.out.println("[S]: " + ByteUtil.bytes2HexString(data));
			writeCharacteristicValue(writeChara, data);
		} else {
			System.out.println("[S]: null");
		}
	}

	/**
	 * 
	 * @Title: writeCharacteristicValue
	 * 
	 * @Description: 蓝牙特征值写入设备
	 * @param tempReadChara
	 * @param tempData
	 * @see void
	 */
	private void writeCharacteristicValue(
			BluetoothGattCharacteristic tempReadChara, byte[] tempData) {
		String writeSuccess = "writeCharacteristic result = ";
		boolean writeResult;

		if (!JudgeBtBle()) {
			return;
		}

		// 判断读写特征是否存在
		if (tempReadChara == null) {
			return;
		}

		if ((tempReadChara.getProperties() | 0x08) > 0) {
			if (tempReadChara != null) {
				tempReadChara.setValue(tempData);
			}
			// The boolean returned by writeCharacteristic is only printed; a failed write is
			// neither retried nor reported, and onCharacteristicWrite only logs.
			writeResult = bluetoothGatt.writeCharacteristic(tempReadChara);
			System.out.println(writeSuccess + writeResult);
		}

	}

	/**
	 * 
	 * @Title: connectDevice
	 * 
	 * @Description: 根据MAC地址获取低功耗蓝牙设备
	 * @param address
	 * @param name
	 * @return
	 * @see boolean
	 */
	private boolean connectDevice(final String address, String name) {

		// Returning true means only that connectGatt was called; the outcome arrives later through
		// onConnectionStateChange.
		if (bluetoothAdapter == null || address == null || name == null) {
			Log.w(LOG_TAG, "Unspecified device.");
			return false;
		}

		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

		// 设备未找到,无法链接设备
		if (device == null || !deviceName.equals(device.getName())) {
			Log.w(LOG_TAG, "Device not found.  Unable to connect.");
			return false;
		}

		// autoConnect false asks for a direct connection attempt; every later callback goes to
		// gattCallback.
		bluetoothGatt = device.connectGatt(this, false, gattCallback);

		closing = false;
		Log.d(LOG_TAG, "Trying to create a new connection.");
		return true;
	}

	/**
	 * 
	 * @param time
	 * @return
	 */
	private byte[] timeToBytes(long time) {
		// The cast keeps only the low 32 bits of the value before ByteUtil converts it to bytes.
		return ByteUtil.intToByteArray((int) time);
	}

	/**
	 * 
	 * @Title: findCharacteristicByUuid
	 * 
	 * @Description: 获取指定蓝牙特征值
	 * @param uuidTemp
	 * @return
	 * @see BluetoothGattCharacteristic
	 */
	private BluetoothGattCharacteristic findCharacteristicByUuid(
			String uuidTemp) {
		// Walks every characteristic of every discovered service, so it only works after
		// discovery. If the UUID occurs more than once, the last match wins; with no match it
		// returns null.
		BluetoothGattCharacteristic rst = null;
		// Sting 转Uuid
		UUID readUuid = UUID.fromString(uuidTemp);

		// 得到所有找到的Characteristic
		for (int i = 0; i < bluetoothGatt.getServices().size(); i++) {
			for (int x = 0; x < bluetoothGatt.getServices().get(i)
					.getCharacteristics().size(); x++) {
				if (bluetoothGatt.getServices().get(i).getCharacteristics()
						.get(x).getUuid().equals(readUuid)) {
					// Uuid匹配
					rst = bluetoothGatt.getServices().get(i)
							.getCharacteristics().get(x);
				}
			}
		}
		return rst;
	}

	/**
	 * 
	 * @param readCmd
	 * @return
	 */
	private boolean sendRtdData(byte[] readCmd) {
		// pendingData is overwritten even when the command is only queued. Outside a download:
		// idle sends at once; busy with an empty queue parks the command and returns true; busy
		// with a full queue returns false. During a download the command is always parked,
		// replacing any earlier one.
		pendingData = readCmd;
		if (!historyReading) {
			if (!rtdPending) {
				write2Device(pendingData);
				broadcastUpdate("com.wellarix.smartpregnant.ACTION_DIS_RTD_SEND", pendingData);
				markRtdPending();
				return true;
			}
			if (rtdQueued) {
				return false;
			}
		}

		// 有请求进行中时先缓存
		rtdQueued = true;
		rtdData = readCmd;
		return true;
	}

	// ============================内部结构体
	// 搜索回复API===============================================================
	/**
	 * 
	 * @Title: gattCallback
	 * 
	 * @Description: 低功耗蓝牙通信回调接口
	 */
	public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		/*
		 * // 收到新数据时回调 BluetoothGatt gatt:低功耗蓝牙实例 BluetoothGattCharacteristic
		 * characteristic：收到数据的特征值
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {

			Log.w(LOG_TAG, "--onCharacteristicChanged--");

			if (null == characteristic) {
				return;
			}
			byte[] arrayOfByte = characteristic.getValue();
			String str = ByteUtil.bytes2HexString(characteristic.getValue());
			System.out.println("rcv from slave : " + str);

			// While an RTD request is in flight, the next notification is taken as its reply, even
			// when a history download is also running.
			if (rtdPending) {
				handleRcvData(arrayOfByte);
				broadcastUpdate("com.wellarix.smartpregnant.ACTION_DIS_RTD_RESULT", str);
				// A history command that was parked at the end of handleFrameState is sent now
				// that the RTD reply is in, which resumes the download.
				if (historyReading) {
					rtdPending = false;
					write2Device(historySendData);
					broadcastUpdate(
							"com.wellarix.smartpregnant.ACTION_DIS_HISTORY_SEND",
							historySendData);
					pendingData = historySendData;
					historySendData = null;
				} else if (rtdQueued) {
					write2Device(rtdData);
					broadcastUpdate("com.wellarix.smartpregnant.ACTION_DIS_RTD_SEND",
							rtdData);
					pendingData = rtdData;
					rtdData = null;
					markRtdPending();
				} else {
					rtdPending = false;
				}
			} else if (historyReading) {
				broadcastUpdate("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_RESULT", str);
				// In phase 0 the reply is frame data for DataParser. Once sleepSetPending is set,
				// the reply answers the time-set command and DeviceProtocol parses it instead.
				if (!sleepSetPending) {
					if (historyPhase == 0) {
						handleFrameState(DataParser.doWithRcvData(arrayOfByte));
					}
				} else {
					String s1 = DeviceProtocol.doWithRcvData(arrayOfByte);
					handleParseResult(s1);
					// Any RTD request parked during the download is sent after the time-set reply
					// has been handled.
					if (rtdQueued) {
						write2Device(rtdData);
						pendingData = rtdData;
						rtdData = null;
						markRtdPending();
						broadcastUpdate("com.wellarix.smartpregnant.ACTION_DIS_RTD_SEND",
								ByteUtil.bytes2HexString(pendingData));
					}
				}
			}

		}

		/*
		 * // 读取数据时回调 BluetoothGatt gatt；低功耗蓝牙实例
		 * BluetoothGattCharacteristic characteristic：读取数据的特征值 int status：读取结果
		 */
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(LOG_TAG, "--onCharacteristicRead called--");
			}
		}

		/*
		 * // 写入数据时回调 BluetoothGatt gatt；低功耗蓝牙实例
		 * BluetoothGattCharacteristic characteristic：写入数据的特征值 int status：写入结果
		 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.w(LOG_TAG, "--onCharacteristicWrite status: " + status);
		}

		/*
		 * 连接状态回调 BluetoothGatt gatt：低功耗蓝牙实例 int status：连接状态 int newState：
		 * 连接成功时newstate值为BluetoothProfile.STATE_CONNECTED
		 * 断开连接时newstate值为BluetoothProfile.STATE_DISCONNECTED
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {

			String intentAction;

			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = "com.wellarix.smartpregnant.ACTION_GATT_CONNECTED";

				// 广播连接状态，服务已连接
				broadcastAction(intentAction);
				Log.i(LOG_TAG, "Connected to GATT server.");

				// 延迟100ms
				try {
					// Sleeps on the callback thread for 100 ms before service discovery begins.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Log.i(LOG_TAG, "Attempting to start service discovery:"
						+ bluetoothGatt.discoverServices());

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = "com.wellarix.smartpregnant.ACTION_GATT_DISCONNECTED";
				Log.i(LOG_TAG, "----- Disconnected from GATT server.");

				if (!closing) {
					Log.i(LOG_TAG, "--- doWith133 ---");
				}

				// 广播连接断开成功
				broadcastAction(intentAction);

			}
		}

		/*
		 * 读取描述类型回调（Descriptor是额外的描述信息） BluetoothGatt gatt：低功耗蓝牙实例
		 * BluetoothGattDescriptor descriptor：写入数据的特征Descriptor int status：描述信息
		 */
		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.w(LOG_TAG, "----onDescriptorRead status: " + status);
		}

		/*
		 * 写入描述类型回调（Descriptor是额外的描述信息） 写入成功时会回调 BluetoothGatt gatt：低功耗蓝牙实例
		 * BluetoothGattDescriptor descriptor：写入数据的特征Descriptor int status：描述信息
		 */
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.w(LOG_TAG, "----onDescriptorWrite status: " + status);
		}

		/*
		 * 读取Rssi类型回调 连接状态正常时会回调 BluetoothGatt gatt：低功耗蓝牙实例 int rssi：读取结果 int
		 * status：执行状态
		 */
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// The RSSI is sent under the same action as parsed RTD results, so receivers cannot
			// tell them apart by action.
			Log.w(LOG_TAG, "----onReadRemoteRssi status: " + status);
			broadcastUpdate("com.wellarix.smartpregnant.ACTION_DIS_RTD_PARSE",
					Integer.toString(rssi));
		}

		/*
		 * 可靠写入完成时回调
		 */
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			Log.w(LOG_TAG, "----onReliableWriteCompleted status: " + status);
		}

		/*
		 * 读取service类型回调 连接状态正常时会回调 BluetoothGatt gatt：低功耗蓝牙实例 int status：执行
		 * 
		 * public static final int GATT_SUCCESS = 0：GATT连接成功
		 * public static final int GATT_FAILURE = 0x101：GATT连接失败
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// ACTION_GATT_SERVICES_DISCOVERED is broadcast even if one or both characteristics
			// were not found, leaving them null.
			if (status == BluetoothGatt.GATT_SUCCESS) {

				// 获取相应特征值
				readChara = findCharacteristicByUuid("000034e2-0000-1000-8000-00805f9b34fb");

				// 获取相应特征值
				writeChara = findCharacteristicByUuid("000034e1-0000-1000-8000-00805f9b34fb");

				// 广播服务连接成功
				broadcastAction("com.wellarix.smartpregnant.ACTION_GATT_SERVICES_DISCOVERED");

				Log.i(LOG_TAG, "--onServicesDiscovered called--");
			} else {
				Log.w(LOG_TAG, "onServicesDiscovered failed, received: "
						+ status);
			}

		}
	};

	private Handler scanHandler = new Handler();

	/**
	 * 
	 * @Title: scanStartTask 系统扫描线程
	 * 
	 * 
	 */
	private Runnable scanStartTask = new Runnable() {
		@Override
		public void run() {
			startLeScan();
		}
	};

	public BluetoothAdapter.LeScanCallback leScanCallback =

	new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {

			// The callback can fire many times for the same device during one scan.
			System.out.println("Device Address : " + device.getAddress()
					+ "Device Name : " + device.getName());

			// 自动扫描时如果找到了指定设备就发送广播并跳出
			if (scanMode == 2) {
				// On a match the scan stops at once, but the timeout stays posted, so 12 s after
				// the start it still broadcasts ACTION_END_SCAN because deviceFound is 1.
				if (device.getAddress().equals(deviceMac)
						&& deviceName.equals(device.getName())) {

					bluetoothAdapter.stopLeScan(leScanCallback);

					// 发送找到设备命令
					broadcastAction("com.wellarix.smartpregnant.ACTION_DEVICE_FOUD");

					deviceFound = 1;

					System.out.println("mmmmmmmmmmmmmmmmmmmmmmm");
				}
				// 手动扫描模式下，将找到的所有设备以广播的形式发送出去
			} else if (scanMode == 1) {
				// Each advertisement overwrites the single stored device and RSSI, so a receiver
				// must read them before the next one arrives.
				scannedDevice = device;
				BluetoothLeService.this.rssi = rssi;
				broadcastAction("com.wellarix.smartpregnant.ACTION_ADD_DEVICE");
			}

		}
	};

	private void handleParseResult(String result) {
		// Result strings other than the three handled below are ignored. A failure resends through
		// readRtdData, so the retry is handled as an RTD request.
		if (result.equals("isarahSetFailed")) {
			// Worked check: a first byte of 0x25 gives 0x25 & 0x05 == 0x05. In phase 1 that causes
			// a fresh time command to be built instead of resending the old bytes.
			if ((pendingData[0] & 0x05) == 5 && historyPhase == 1) {
				byte[] bytes = DeviceProtocol.wTimeCmd(timeToBytes(TimeUtil
						.nowDate2Second() / 1000));
				readRtdData(bytes);
				return;
			} else {
				readRtdData(pendingData);
				return;
			}
		} else if (result.equals("isarahSetSucceed")) {
			broadcastUpdate("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_PARSE", "完成参数设置。");
			// Success ends the download. historyPhase is not reset here; it stays 1 until
			// readHistoryData sets it back to 0.
			sleepSetPending = false;
			resetHistoryState();
			return;
		} else if (result.equals("isarahWriteError")) {
			broadcastUpdate("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_PARSE", "参数设置失败。");
		}
	}

	/**
	 * Callers copy rtdData into pendingData before calling this, because the queue slot is emptied
	 * here.
	 */
	private void markRtdPending() {
		rtdPending = true;
		rtdQueued = false;
	}

	private void handleFrameState(String result) {
		// Part results mean more packets are expected, so nothing is sent and no queued RTD is
		// dispatched.
		if (result.equals("part_t1_frame")
				|| result.equals("part_sleep_frame")) {
			return;
		} else {
			if (result.equals("process_t1_frame")
					|| result.equals("start_t1_frame")) {
				byte abyte0[] = DataParser.rReadT1Cmd();
				pendingData = abyte0;
			} else {
				if (result.equals("process_sleep_frame")
						|| result.equals("start_sleep_frame")) {
					byte abyte2[] = DataParser.rSleepCmd();
					pendingData = abyte2;
				} else {
					if (result.equals("end_t1_frame")) {
						byte abyte4[] = DataParser.rStartReadSleepCmd();
						pendingData = abyte4;
						// historyData switches to the sleep-start command, so later frame-level
						// retries resend that command instead of the T1 one. T1 parsing runs on
						// its own thread while the sleep frames are requested.
						historyData = pendingData;
						new Thread(new Runnable() {

							@Override
							public void run() {
								DataParser.parseT1();
							}
						}).start();
					} else {
						if (result.equals("end_sleep_frame")) {
							// Per the inline note, true marks the successful whole-data reply.
							// Parsing and the file write run on a new thread; the file prefix is
							// the last two characters of the MAC plus "-", for example "F1-" for a
							// MAC ending in F1.
							if (DataParser.isDataNumberZero()) {// 总包数据请求成功时的确认回复

								resetRetryCounters();

								new Thread(new Runnable() {

									@Override
									public void run() {
										DataParser.parseSleep();
										DataParser.write2File(
												deviceMac.substring(deviceMac
														.length() - 2) + "-");
									}
								}).start();

								byte[] abyte6 = DeviceProtocol
										.wTimeCmd(timeToBytes(TimeUtil
												.nowDate2Second() / 1000));
								pendingData = abyte6;
								sleepSetPending = true;
								// These two settings send the next notification to the
								// DeviceProtocol branch of onCharacteristicChanged.
								historyPhase = 1;
							} else {
								clearPendingData();
								broadcastUpdate(
										"com.wellarix.smartpregnant.ACTION_DIS_HISTORY_PARSE",
										"温度或睡眠数据个数为零。");
							}
						} else {
							if (result.equals("error_t1_frame")
									|| result.equals("error_sleep_frame")) {
								// 总包数据请求失败时的请求
								// 总包数据请求最多重试3次

								if (frameRetryCount < RETRY_COUNT) {
									// Three retries resend historyData. On the fourth error,
									// clearPendingData ends the download and leaves nothing to
									// send below.
									frameRetryCount++;
									if (historyData != null) {
										pendingData = historyData;
									}
								} else {
									clearPendingData();
									broadcastUpdate(
											"com.wellarix.smartpregnant.ACTION_DIS_HISTORY_PARSE",
											"总数据丢失了。");
								}
							} else {
								if (result.equals("error_part_t1")
										|| result.equals("error_part_sleep")) {
									if (partRetryCount < RETRY_COUNT) {
										partRetryCount++;
										// Only the first packet retry builds a reread command; the
										// second and third resend whatever pendingData already
										// holds.
										if (partRetryCount == 1) {
											if (pendingData != null) {
												if (result
														.equals("error_part_t1")) {
													byte abyte3[] = DataParser
															.reReadT1Cmd();
													pendingData = abyte3;
												} else if (result
														.equals("error_part_sleep")) {
													byte abyte1[] = DataParser
															.reReadSleepCmd();
													pendingData = abyte1;
												}
											}
										}
									} else {
										clearPendingData();
										broadcastUpdate(
												"com.wellarix.smartpregnant.ACTION_DIS_HISTORY_PARSE",
												"包数据丢失了。");
									}
								}
							}
						}
					}
				}
			}
			// A parked RTD request goes out first, and the history command waits in
			// historySendData until the RTD reply arrives.
			if (rtdQueued) {
				write2Device(rtdData);
				broadcastUpdate("com.wellarix.smartpregnant.ACTION_DIS_RTD_SEND",
						rtdData);
				markRtdPending();
				historySendData = pendingData;
				pendingData = rtdData;
			} else if (pendingData != null) {
				write2Device(pendingData);
				broadcastUpdate("com.wellarix.smartpregnant.ACTION_DIS_HISTORY_SEND",
						ByteUtil.bytes2HexString(pendingData));
			}
		}
	}

	private void resetHistoryState() {
		// Leaves historyPhase and sleepSetPending unchanged.
		historyReading = false;
		historySendData = null;
		resetRetryCounters();
		historyData = null;
	}

	private void resetRetryCounters() {
		frameRetryCount = 0;
		partRetryCount = 0;
	}

	private void clearPendingData() {
		// Dropping pendingData as well means handleFrameState has nothing left to send.
		pendingData = null;
		resetHistoryState();
	}

	private void handleRcvData(byte abyte0[]) {
		// The parse result is acted on first, which may resend a command, and only then broadcast.
		String s = DeviceProtocol.doWithRcvData(abyte0);
		handleParseResult(s);
		broadcastUpdate(
				"com.wellarix.smartpregnant.ACTION_DIS_RTD_PARSE", s);
	}

	private void resetRtdState() {
		rtdPending = false;
		rtdQueued = false;
		rtdData = null;
	}

	/**
	 * The timeout is posted even if the scan threw; each call removes an earlier one before
	 * posting another.
	 */
	private void startLeScan() {
		try {
			bluetoothAdapter.startLeScan(leScanCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 启动等待后执行扫描停止
		stopHandler.removeCallbacksAndMessages(null);
		// Twelve seconds after this call, scanTimeoutTask stops the scan and broadcasts its
		// result, unless stopScan removes it first.
		stopHandler.postDelayed(scanTimeoutTask, 12000);
	}

}
