/*
 * Drives a blood-pressure device found by classic discovery. The receiver registered in init
 * handles discovery broadcasts, and the status field decides what each found device means.
 * scanBluetooth collects devices named NIBP03 or NIBP04 into scanResults and reports them after a
 * delay. connectDevice restarts discovery; when the receiver sees deviceMac, a background thread
 * restarts the GattService and connects with listener. Received bytes pass through DataProtocol
 * into measureData, which has this object as its MeasureCallback, and getData forwards each result
 * to the DataCallback stored by onServicesDiscovered.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.device.bp.AbstractDevice;
import cn.jalvovio.core.lib.bluetooth.device.bp.DataProtocol;
import cn.jalvovio.core.lib.bluetooth.device.bp.GattService;
import cn.jalvovio.core.lib.bluetooth.device.bp.RecvBuffer;
import cn.jalvovio.core.lib.bluetooth.device.callback.Callback;
import cn.jalvovio.core.lib.bluetooth.device.callback.MeasureCallback;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import java.util.HashMap;
import java.util.Vector;

/**
 * 血压
 */
public class KangtaiBpDevice extends AbstractDevice implements MeasureCallback {
	private final String TAG = KangtaiBpDevice.class.getSimpleName();
	private String deviceName = "NIBP";
	/**
	 * Discovery phase shared by the public methods, the receiver and the connect thread: 0 after
	 * closeBluetoothGatt, 1 while scanning, 2 while discovering for deviceMac, 3 once that address
	 * was seen.
	 */
	private int status = 0;
	public static BluetoothSocket socket;
	private ScanCallback2 callback;

	public RecvBuffer measureData = new RecvBuffer(); // 数据暂存器
	public int[] buffer = new int[0];
	/**
	 * Keyed by name + ":" + MAC, so a device seen several times during one discovery keeps a
	 * single entry; each value holds the BluetoothDevice under "device" plus "name" and "mac".
	 */
	protected final HashMap<String, HashMap<String, Object>> scanResults = new HashMap<>();
	private GattService service;
	private BluetoothAdapter adapter;
	private Context context;
	private String deviceMac;
	private DataProtocol parser;
	private ConnectCallback connectCallback;
	/**
	 * Bound to the main looper, so the scan timeout posted by scanBluetooth runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Skips init, so adapter, parser and service stay null; scanning, connecting and isConnected
	 * need the two-argument constructor.
	 */
	public KangtaiBpDevice(Context context) {
		super(context);
	}

	public KangtaiBpDevice(Context context, DeviceConfig deviceConfig) {
		super(context, deviceConfig);
		this.context = context;

		setDeviceName(deviceName);
		init();
	}

	/**
	 * Builds the receive chain measureData, then DataProtocol, then GattService, and registers the
	 * receiver; it runs once from the constructor, so every later call shares this one service.
	 */
	private void init() {
		adapter = BluetoothAdapter.getDefaultAdapter();

		measureData.setmDataCallBack(this); // 数据回调
		
		// The callback only logs each entry of the static RecvBuffer.buffer as hex of its low 8
		// bits.
		parser = new DataProtocol(measureData, new Callback() {

			@Override
			public void call() {
				Log.i("......1......","........1....");
				Vector<Integer> recvBuffer = RecvBuffer.buffer;
				for (int i = 0; i < recvBuffer.size(); i++) {
					Log.i("............", Integer.toHexString(recvBuffer.get(i)&0xff));
				}
			}
		});// 设置数据接收回调
		service = new GattService(context, parser);

		// 发现蓝牙设备广播
		IntentFilter discoveryFilter = new IntentFilter();

		discoveryFilter.addAction("android.bluetooth.device.action.FOUND");
		discoveryFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		// 蓝牙广播扫描模式修改监听
		discoveryFilter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
		discoveryFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");

		// From here on every matching broadcast reaches receiver, whatever the current status.
		context.registerReceiver(receiver, discoveryFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle b = intent.getExtras();
			Object[] lstName = b.keySet().toArray();
			// 显示所有收到的消息及其细节
			for (int i = 0; i < lstName.length; i++) {
				String keyName = lstName[i].toString();
				Log.e(keyName, String.valueOf(b.get(keyName)));
			}
			BluetoothDevice device = null;
			// 搜索发现设备时，取得设备的信息；注意，这里有可能重复搜索同一设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
				// Unnamed devices are dropped except in phase 2, where only the address is
				// compared.
				if (device.getName() == null && status != 2) {
					return;
				}

				if (status == 1) {
					Logger.e(TAG, " " + device.getName() + " "
							+ device.getAddress());
					// Substring match: a name such as "NIBP04-A1" is listed, "NIBP02" is not.
					if (device.getName().contains("NIBP03") || device.getName().contains("NIBP04")) {
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("device", device);
						data.put("name", device.getName());
						data.put("mac", device.getAddress());
						scanResults.put(device.getName() + ":"
								+ device.getAddress(), data);
					}
				} else if (status == 2) {
					// Setting status to 3 right away means later FOUND broadcasts for the same
					// device fall through both branches, so only one connect thread starts.
					if (device.getAddress().equals(deviceMac)) {
						status = 3;
						final BluetoothDevice dev = device;
						// The work leaves the receiver's thread because it sleeps: discovery is
						// cancelled and the old service stopped, then after one second the status
						// is checked again so that a closeBluetoothGatt in that window (status
						// back to 0) stops the connect.
						new Thread(new Runnable() {

							@Override
							public void run() {
								adapter.cancelDiscovery();
								Log.e(TAG, "搜索到NIBP设备");
								if (service != null) {
									Log.e(TAG, "mChatService.stop()");
									service.stop();
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (status != 3) {
									return;
								}
								// start has to run before connect; the outcome comes back through
								// listener.
								service.start();
								service.connect(dev, listener);
							}
						}).start();

					}
				}
			}
		}
	};
	/**
	 * Maps GattService link events onto the connectCallback set by connectDevice; a success
	 * becomes two calls, onConnectSuccess with 2 and onServicesDiscovered with 3.
	 */
	private GattService.GattListener listener = new GattService.GattListener() {

		@Override
		public void onBleDisConnected() {
			connectCallback.onConnectFailure(null);
		}

		@Override
		public void onBleConnected() {
			connectCallback.onConnectSuccess(null, 2);
			connectCallback.onServicesDiscovered(null, 3);
		}
	};

	@Override
	public boolean isConnected() {
		// 3: 已连接
		return service.getState() == 3;
	}

	@Override
	public void scanBluetooth(ScanCallback2 scanCallback2, final long time) {
		// Stops any connection, clears old results and starts discovery in phase 1; after time
		// milliseconds, if no connection is up, discovery is cancelled unless connectDevice has
		// moved the phase to 2 or beyond, and the collected map goes to scanCallback2.
		callback = scanCallback2;
		Logger.e(TAG, "scanBluetooth");
		service.stop();
		scanResults.clear();
		adapter.startDiscovery();
		status = 1;
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!isConnected()){
					if(scanCallback2 == null) return;
					if (status < 2) {
						adapter.cancelDiscovery();
					}
	            	scanCallback2.onScanResult(scanResults);
				}
			}
		}, time);

	}

	@Override
	public void connectDevice(ConnectCallback connectCallback,
			ScanCallback2 scanListener, Activity activity, View view) {
		// 透传服务停止
		Logger.e(TAG, "connextDevice");
		// Returns at once; the connect happens only when the receiver sees deviceMac, so the MAC
		// must be set first, and with no match nothing is reported.
		this.connectCallback = connectCallback;
		this.callback = scanListener;
		status = 2;
		service.stop();
		// 蓝牙广播接收者
		adapter.startDiscovery();
	}

	@Override
	public void closeBluetoothGatt() {
		// Resetting status also cancels a connect thread still in its one-second wait.
		status = 0;
		service.stop();
	}

	@Override
	public void setDevice(String deviceName, String deviceMac) {
		// The overridden setters fill the local fields before the superclass gets the pair, so the
		// receiver compares against the new MAC.
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
		super.setDevice(deviceName, deviceMac);
	}

	@Override
	public void setDeviceMac(String deviceMac) {
		super.setDeviceMac(deviceMac);
		this.deviceMac = deviceMac;
	}

	@Override
	public void setDeviceName(String deviceName) {
		super.setDeviceName(deviceName);
		this.deviceName = deviceName;
	}

	@Override
	public void onServicesDiscovered(DataCallback deviceCallback) {
		super.onServicesDiscovered(deviceCallback);
		// Stored in the inherited deviceCallback that getData calls, so this must run before data
		// arrives.
		this.deviceCallback = deviceCallback;
	}

	@Override
	public void getData(String string) {
		Logger.i(TAG,"数据回调===" + string);
		deviceCallback.onParseCallback(0, string, true);
	}
}
