/*
 * Reads body temperature from BLE advertisement data, with no GATT link. Both scanBluetooth and
 * connectDevice start an LE scan through the DeviceConfig from getBleClient, using the inner
 * LeScanCallback. With deviceMac empty, the callback collects devices that pass checkName into
 * scanResults and reports them at timeout. With deviceMac set, each qualifying advertisement is
 * decoded into a temperature JSON string for deviceCallback. connectDevice reports success as soon
 * as the scan starts, and connected becomes true once a name-matching advertisement arrives while
 * a MAC is set.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;
import cn.jalvovio.core.lib.bluetooth.scan.TimedLeScanCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class KidooThermometer extends BaseBleDevice {
	private final String TAG = KidooThermometer.class.getSimpleName();
	/**
	 * Created on the first scanBluetooth with that call's time and reused afterwards, so a
	 * different time on a later call has no effect.
	 */
	private LeScanCallback scanCallback;
	/**
	 * Set true by LeScanCallback in MAC mode; cleared by stopScanBluetooth, closeBluetoothGatt and
	 * a list-mode timeout.
	 */
	private boolean connected;
	private ScanCallback2 scanListener;
	private ConnectCallback connectCallback;
	/**
	 * Separate callback for connectDevice with a 600000 ms (ten-minute) timeout, also created
	 * once.
	 */
	private LeScanCallback connectScanCallback;
	private String deviceMac = ""; // 设备Mac
	private String deviceName = "KIDOO"; // 设备过滤名称

	public KidooThermometer(Context context) {
		this(context, null);
	}

	public KidooThermometer(Context context, DeviceConfig deviceConfig) {
		super(context, deviceConfig);
		// Sends the default "KIDOO" name and an empty MAC to the base class; an empty MAC keeps
		// LeScanCallback in list mode.
		setDeviceName(deviceName); // deviceName
		setDeviceMac(deviceMac); // 设备Mac
	}

	/**
	 * Only the callback is recorded; here and in the other read, write and notify methods, results
	 * come from advertisement data, not GATT.
	 */
	@Override
	public void enableNotificationOfCharacteristic(
			DataCallback deviceCallback) {
		this.deviceCallback = deviceCallback;
	}

	@Override
	public void enableNotificationOfDescriptor(DataCallback deviceCallback) {
		this.deviceCallback = deviceCallback;
	}

	@Override
	public void readDataFromCharacteristic(DataCallback deviceCallback) {
		this.deviceCallback = deviceCallback;
	}

	@Override
	public void readDataFromDescriptor(DataCallback deviceCallback) {
		this.deviceCallback = deviceCallback;
	}

	/**
	 * serverData is not sent anywhere.
	 */
	@Override
	public void writeDataToCharacteristic(DataCallback deviceCallback,
			byte[] serverData) {
		this.deviceCallback = deviceCallback;
	}

	@Override
	public void writeDataToDescriptor(DataCallback deviceCallback,
			byte[] serverData) {
		this.deviceCallback = deviceCallback;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Returns null; decoding happens in LeScanCallback.onLeScan.
	 */
	@Override
	public String parse(int propety, String data) {

		return null;
	}

	@Override
	public void scanBluetooth(ScanCallback2 scanCallback2, final long time) {
		scanListener = scanCallback2;
		// 开始扫描
		DeviceConfig deviceConfig = getBleClient();
		Logger.e(TAG, "scanBluetooth");
		// Returns without a scan once connected is true.
		if (isConnected()) {
			return;
		}
		if (deviceConfig != null) {
			scanResults.clear(); // 清空蓝牙扫描结果集表
			if (scanCallback == null) {
				scanCallback = new LeScanCallback(time);
			}
			deviceConfig.startLeScan(scanCallback);
		} else {
			Logger.e("deviceName" + deviceNames.toString());
			Logger.e("deviceMac" + deviceMac);
			if (scanCallback2 == null)
				return;
			scanCallback2.onScanResult(scanResults);
		}
	}

	@Override
	public void stopScanBluetooth() {
		Logger.e(TAG, "stopScanBluetooth 1 ");
		connected = false;
		getBleClient().stopScan(scanCallback);
	}

	/**
	 * Starts a long LE scan and reports success right away with 2 and 3, though no link exists;
	 * data then arrives when an advertisement from deviceMac is decoded, and a timeout in MAC mode
	 * reports onConnectFailure.
	 */
	@Override
	public void connectDevice(ConnectCallback connectCallback2,
			ScanCallback2 scanCallback, Activity activity, View view) {
		Logger.e(TAG, "connectDevice bod ");
		connectCallback = connectCallback2;
		scanListener = scanCallback;
		DeviceConfig deviceConfig = getBleClient();
		Logger.e(TAG, "scanBluetooth");
		if (isConnected()) {
			return;
		}
		if (deviceConfig != null) {
			scanResults.clear(); // 清空蓝牙扫描结果集表
			if (connectScanCallback == null) {
				connectScanCallback = new LeScanCallback(600000);
			}
			deviceConfig.startLeScan(connectScanCallback);
			connectCallback.onConnectSuccess(null,2);
			connectCallback.onServicesDiscovered(null, 3);
		} else {
			Logger.e("deviceName" + deviceNames.toString());
			Logger.e("deviceMac" + deviceMac);
			if (connectCallback2 == null)
				return;
			connectCallback2.onConnectFailure(null);
		}
	}

	@Override
	public void closeBluetoothGatt() {
		// Stops both scan callbacks and reports a failure to the last connectCallback, so callers
		// see a close as a disconnect.
		connected = false;
		stopScanBluetooth(); // 取消蓝牙扫描
		getBleClient().stopScan(connectScanCallback);
		if (connectCallback != null) {
			connectCallback.onConnectFailure(null);
		}
	}

	/**
	 * <p> Description: 蓝牙设备约束，设备MAC </p>
	 * 
	 * @param deviceMac
	 */
	@Override
	public void setDeviceMac(String deviceMac) {
		super.setDeviceMac(deviceMac);
		this.deviceMac = deviceMac;
	}

	/**
	 * <p> Description: 蓝牙设备约束，医疗仪器名称过滤设置 </p>
	 * 
	 * @param deviceName
	 */
	@Override
	public void setDeviceName(String deviceName) {
		super.setDeviceName(deviceName);
		this.deviceName = deviceName;
	}

	/**
	 * <p> Description: 约束扫描 </p>
	 */
	@Override
	public void setDevice(String name, String mac) {
		// The superclass gets the values first, then the overridden setters copy them into the
		// fields LeScanCallback reads.
		super.setDevice(name, mac);
		Logger.e(TAG, "deviceName   " + name);
		Logger.e(TAG, "deviceMac  " + mac);
		setDeviceName(name);
		setDeviceMac(mac);
	}

	@Override
	public void onServicesDiscovered(DataCallback deviceCallback) {
		this.deviceCallback = deviceCallback;
	}

	/**
	 * 扫描回调：未设置MAC时收集扫描结果，设置MAC后从广播数据中解析体温
	 */
	private class LeScanCallback extends TimedLeScanCallback {
		public LeScanCallback(long t) {
			super(t);
			scanTime = t;
		}

		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			String name = device.getName();
			String mac = device.getAddress();
			// Devices failing checkName are dropped in both modes.
			if (!checkName(name))
				return;
			// List mode: repeat advertisements overwrite the one entry keyed name:mac.
			if (TextUtils.isEmpty(deviceMac)) {
				Logger.d(TAG, "deviceName: " + name + "  mac: " + mac);
				HashMap<String, Object> mapScan = new HashMap<>();
				mapScan.put("device", device);
				mapScan.put("name", name);
				mapScan.put("mac", mac);
				scanResults.put(name + ":" + mac, mapScan);
			} else {
				// connected turns true on any advertisement passing checkName while a MAC is set,
				// before the length and address tests below.
				connected = true;
				// Only 62-byte records from deviceMac whose name starts with deviceName are parsed.
				if (scanRecord.length != 62) {
					return;
				}

				if (name == null || !name.startsWith(deviceName)
						|| !deviceMac.equalsIgnoreCase(mac)) {
					
					return;
				}

				Integer tmpData;
				Integer tmpData2;
				// 广播数据第29、30字节为体温的整数和小数部分
				tmpData = (int) scanRecord[29];
				tmpData2 = (int) scanRecord[30];
				// Example: bytes 36 and 50 give 36 + 50 × 0.01 = 36.5, then times 10 gives 365.
				Double displayTemperature = Double.parseDouble(String.valueOf(tmpData)) + Double.parseDouble(String.valueOf(tmpData2)) * 0.01 * 1d;

				displayTemperature = displayTemperature * 10;
				
				JSONObject temperatureObj = new JSONObject();
				
				// intValue truncates, and readings below 32.0 are raised to it: 36.57 becomes 365
				// and formats as "36.5", while 29.8 becomes 298, then 320, and formats as "32.0".
				int tem = displayTemperature.intValue()>= 320 ? displayTemperature
						.intValue() : 320;
				// Locale.US keeps a dot as the decimal separator whatever the device locale.
				DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
				String tempData = df.format(tem / 10.0F);
				
				

				try {
					// The JSON carries deviceType 5 and the temperature as a string, and is passed
					// with property 0 and true.
					temperatureObj.put("deviceType", 5);
					temperatureObj.put("temperature", "" + tempData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Logger.e(TAG, "tem=============== " + tempData);
				if(deviceCallback != null){
					deviceCallback.onParseCallback(0, temperatureObj.toString(), true);
				}
				
				Logger.d(TAG, "data.displayTemperature = "
						+ displayTemperature);

			}
		}

		/**
		 * <p> Description: 在监听对象中监听蓝牙扫描时间</p>
		 */
		@Override
		public void onScanTimeout() {
			Logger.d(TAG, deviceMac + " ：扫描时间结束，停止扫描... "
					+ String.valueOf(scanListener));

			if (TextUtils.isEmpty(deviceMac)) {
				connected = false;
				if (scanListener == null)
					return;
				scanListener.onScanResult(scanResults);
			} else {
				if(connectCallback == null) return;
				connectCallback.onConnectFailure(null);
			}
		}
	}
}
