/*
 * Drives a pulse oximeter found by classic discovery, with the same flow as the blood-pressure
 * device but with deferred setup. The receiver listens from construction, and the first
 * scanBluetooth or connectDevice builds measureData, ProtocolParser and ConnectionService through
 * init. scanState decides what a FOUND broadcast means. While scanning, names containing SpO208
 * are gathered in scanResults and reported after the timeout. While connecting, a device whose
 * address equals deviceMac starts a thread that stops discovery, restarts the connection service
 * and connects with listener. Parsed data returns through getData to the DataCallback stored by
 * onServicesDiscovered.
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
import cn.jalvovio.core.lib.bluetooth.device.bp.RecvBuffer;
import cn.jalvovio.core.lib.bluetooth.device.callback.Callback;
import cn.jalvovio.core.lib.bluetooth.device.callback.MeasureCallback;
import cn.jalvovio.core.lib.bluetooth.sync.handler.ConnectionService;
import cn.jalvovio.core.lib.bluetooth.sync.handler.DeviceDataSync;
import cn.jalvovio.core.lib.bluetooth.sync.handler.ProtocolParser;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import java.util.HashMap;
import java.util.Vector;

/**
 * 血氧
 */
public class KangtaiOximeterDevice extends AbstractDevice implements
		MeasureCallback {
	static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	private final String TAG = KangtaiOximeterDevice.class.getSimpleName();
	private String deviceName = "";
	private int status = 0;
	public static BluetoothSocket socket;
	private ScanCallback2 callback;
	/**
	 * The receiver sets 3 when deviceMac is found, and closeBluetoothGatt puts it back to 0; the
	 * second-thread check reads it after a one-second pause.
	 */
	private int scanState = 0; // 0初始化状态，1扫描状态，2连接状态，3开始连接

	public DeviceDataSync measureData = new DeviceDataSync(); // 数据暂存器
	public int[] buffer = new int[0];
	/**
	 * Keyed by name + ":" + MAC, so repeated discovery of one device overwrites a single entry
	 * holding "device", "name" and "mac".
	 */
	protected final HashMap<String, HashMap<String, Object>> scanResults = new HashMap<>();
	private ConnectionService connectionService;
	/**
	 * Set by onServicesDiscovered and read by getData; this class keeps its own field instead of
	 * the inherited deviceCallback.
	 */
	private DataCallback parseCallback;
	private BluetoothAdapter adapter;
	private Context context;
	private String deviceMac;
	private ProtocolParser parser;
	private ConnectCallback connectCallback;
	/**
	 * Main-looper handler, so the scan timeout runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public KangtaiOximeterDevice(Context context) {
		super(context);
	}

	/**
	 * Registers the discovery receiver at once, but the parser and connection service are built
	 * later by init() on the first scan or connect. Until then isConnected reports false and
	 * closeBluetoothGatt does nothing.
	 */
	public KangtaiOximeterDevice(Context context, DeviceConfig deviceConfig) {
		super(context, deviceConfig);
		this.context = context;
		setDeviceName(deviceName);
		// 获取本地蓝牙
		adapter = BluetoothAdapter.getDefaultAdapter();
		registerReceiver();
	}

	/**
	 * Reads height and weight from the inherited userProfile, which must be set before the first
	 * scan or connect; it runs only while connectionService is null, so the chain is built once.
	 */
	private void init() {
		measureData.setmDataCallBack(this); // 数据回调
		measureData.setPersionInfo(userProfile.getHeight(),
				userProfile.getWeight()); // 配置用户身高体重
		// The callback only logs each entry of the static RecvBuffer.buffer as hex of its low 8
		// bits.
		parser = new ProtocolParser(measureData, new Callback() {

			@Override
			public void call() {
				Log.i("......1......","........1....");
				Vector<Integer> recvBuffer = RecvBuffer.buffer;
				for (int i = 0; i < recvBuffer.size(); i++) {
					Log.i("............", Integer.toHexString(recvBuffer.get(i)&0xff));
				}
			}
		});
		connectionService = new ConnectionService(context, parser);
	}

	/**
	 * Called from the constructor, so broadcasts arrive even before init; they do nothing then,
	 * because scanState is 0 and neither branch below runs.
	 */
	private void registerReceiver() {
		// 发现蓝牙设备广播
		IntentFilter discoveryFilter = new IntentFilter();
		discoveryFilter.addAction("android.bluetooth.device.action.FOUND");
		discoveryFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		// 蓝牙广播扫描模式修改监听
		discoveryFilter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
		discoveryFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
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
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.e("设备名称" , device.getName() + "**************************");
				// Unnamed devices are dropped except in phase 2, where only the address is
				// compared.
				if (device.getName() == null && scanState != 2) {
					return;
				}
				if(scanState == 1){
					Logger.e(TAG, " " + device.getName() + " " + device.getAddress());
					// Substring match: "SpO208-01" is listed, "SpO207" is not.
					if (device.getName() != null && device.getName().contains("SpO208")) {
						HashMap<String,Object> data = new HashMap<String,Object>();
	                	data.put("device",device);
	                	data.put("name",device.getName());
	                	data.put("mac",device.getAddress());
	                	scanResults.put(device.getName() + ":" + device.getAddress(), data);
	                }
				}else if(scanState == 2){
					Log.e("设备名称" , device.getName() + "device.getAddress()===" + device.getAddress() +"****deviceMac==" + deviceMac);
					// Setting scanState to 3 right away makes later broadcasts for the same device
					// fall through both branches, so only one connect thread starts.
					if(device.getAddress().equals(deviceMac)){
						scanState = 3;
						final BluetoothDevice dev = device;
						// Runs off the receiver's thread because it sleeps: discovery is cancelled
						// and the old connection stopped before the one-second pause.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								adapter.cancelDiscovery();
								Log.e(TAG, "搜索到NIBP设备");
								if (connectionService != null) {
									Log.e(TAG, "mChatService.stop()");
									// 透传服务停止函数
									connectionService.stop();
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// A closeBluetoothGatt during the pause resets scanState to 0, and
								// this check then skips the connect.
								if (scanState != 3) {
									return;
								}
								// 透传服务启动函数（连接设备前，透传服务必须开启）
								connectionService.start();
								// 透传服务连接设备
								connectionService.connect(dev,listener);
							}
						}).start();
						
					}
				}
			}
		}
	};
	/**
	 * Turns ConnectionService link events into calls on connectCallback; success is reported as
	 * onConnectSuccess with 2 followed by onServicesDiscovered with 3.
	 */
	private ConnectionService.ConnectionListener listener = new ConnectionService.ConnectionListener(){
		
		@Override
		public void onBleDisConnected() {
			connectCallback.onConnectFailure(null);
		}

		@Override
		public void onBleConnected() {
			connectCallback.onConnectSuccess(null,2);
			connectCallback.onServicesDiscovered(null, 3);
		}
	};

	/**
	 * False until init has built the connection service.
	 */
	@Override
	public boolean isConnected() {
		// 3: 已连接
		return connectionService != null && connectionService.getState() == 3;
	}

	@Override
	public void scanBluetooth(ScanCallback2 scanCallback2, final long time) {
		// Builds the chain on first use, stops any link, clears old results and starts discovery
		// in phase 1.
		callback = scanCallback2;
		Logger.e(TAG, "scanBluetooth");
		Log.e(TAG, "*****************scanBluetooth*********");
		if(connectionService == null){
			init();
		}
		connectionService.stop();
		scanResults.clear();
		adapter.startDiscovery();
		scanState = 1;
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// For example, with time 10000, ten seconds later and with no link up, discovery
				// is cancelled if still in phase 1 and the collected map is reported; once a link
				// is up nothing is reported.
				if(!isConnected()){
					if(scanCallback2 == null) return;
					if (scanState < 2) {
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
		//透传服务停止
		Logger.e(TAG,"connextDevice deviceMac=====" + deviceMac);
		// Builds the chain on first use, then restarts discovery in phase 2 and returns; the
		// receiver connects on an address match, so deviceMac must be set beforehand.
		if(connectionService == null){
			init();
		}
		this.connectCallback = connectCallback;
		this.callback = scanListener;
		scanState = 2;
		connectionService.stop();
		//蓝牙广播接收者
		adapter.startDiscovery();
	}

	@Override
	public void closeBluetoothGatt() {
		// Works before init too: with no service yet only the phase is reset.
		scanState = 0;
		if (connectionService != null) {
			connectionService.stop();
		}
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
	public void onServicesDiscovered(DataCallback pCallback) {
		super.onServicesDiscovered(pCallback);
		this.parseCallback = pCallback;
	}

	@Override
	public void getData(String string) {
		// Called by measureData through MeasureCallback; forwards the string with property 0 and
		// true, so onServicesDiscovered must have run first.
		Logger.i(TAG,"数据回调===" + string);
		parseCallback.onParseCallback(0, string, true);
	}

}
