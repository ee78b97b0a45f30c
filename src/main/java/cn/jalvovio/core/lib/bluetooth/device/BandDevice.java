/*
 * Drives an icare wristband through the vendor BandService SDK rather than through raw GATT calls.
 * initSdk validates the SDK once Bluetooth is enabled. scanBluetooth collects advertisements whose
 * name contains deviceName into scanResults. connectDevice scans for the configured MAC and
 * connects. Eight seconds after the connection it sends the serial-number suffix to the band
 * through the handler as a password. After that check succeeds, the connect callback hears of
 * connection and discovery, and measuring starts, pushing heart rate, SpO2 and sport readings as
 * JSON to dataListener, while the GATT-style overrides only store that callback.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.icaretech.band.model.BodyInfoBean;
import com.icaretech.band.model.ICTDeviceScanBean;
import com.icaretech.band.model.SportBean;
import com.icaretech.band.service.BandService;
import com.icaretech.band.service.IBandService;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * icare手环
 */
public class BandDevice extends BaseBleDevice {

	private final String TAG = BandDevice.class.getSimpleName();
	private Context context;
	private BandService bandService = null;
	private boolean needsInit;
	private String deviceName = "iCT";// 设备名称
	private String deviceMac = "";// 设备mac地址
	private int measureState = 0;
	private ScanCallback2 scanListener;
	/**
	 * Timeout that connectDevice uses; scanBluetooth passes its caller's own timeout instead.
	 */
	private final long scanTimeoutMillis = 10000;
	/**
	 * Message code that blConnect sends and handleMessage turns into authentication, so it must
	 * stay equal to the 10000 tested there.
	 */
	private final int scanTimeoutMessage = 10000;
	private ScanTimeoutTask scanTimeoutTask;
	private ConnectCallback connectListener;
	/**
	 * Read by ScanTimeoutTask to decide whether a timeout counts as a connect failure or as the
	 * end of a search.
	 */
	private boolean connectAfterScan = false;
	private DataCallback dataListener;
	/**
	 * spO2 and heartRate keep their last values across measurement batches, so every emitted JSON
	 * carries both readings even when an item updated only one.
	 */
	private double spO2 = 0.0;
	private double heartRate = 0.0;
	/**
	 * Built without an explicit Looper, so it runs on the looper of the thread that constructed
	 * this device. Message 10000 carries in obj the serial suffix that blConnect stored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 10000) {
				String deviceMac = (String) msg.obj;
				authenticate(deviceMac);
			}
		}
	};

	public BandDevice(Context context) {
		this(context, null);
	}

	public BandDevice(Context context, DeviceConfig config) {
		super(context, config);
		// Stays true until the SDK reports validation code 0, so each later initSdk call retries
		// until then.
		needsInit = true;
		this.context = context;
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
		// Does nothing while Bluetooth is off, leaving bandService and scanTimeoutTask null until
		// connectDevice or scanBluetooth calls initSdk again.
		initSdk();
	}

	/**
	 * Sends the given value as the band password. State 0 reports connect success and services
	 * discovered with codes 2 and 3, then starts measuring. Any other state, or an exception,
	 * reports a connect failure. connectListener must already be set by connectDevice.
	 */
	private void authenticate(final String deviceMac) {
		try {
			bandService.sendWithPwdToBand(deviceMac,
					new IBandService.PasswordAuthenticationListener() {
						@Override
						public void passwordAuthenticationState(int state) {
							if (state == 0) {
								Logger.error(TAG,
										"passwordAuthenticationState绑定成功！");
								connectListener.onConnectSuccess(null, 2);
								connectListener.onServicesDiscovered(null, 3);
								startMeasuring();// 授权成功开始测量
							} else {
								Logger.error(TAG,
										"passwordAuthenticationState绑定失败！");
								connectListener.onConnectFailure(null);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			connectListener.onConnectFailure(null);
		}
	}

	private void startScan(final boolean connectAfter, long timeoutMillis) {
		// Cancels any pending timeout and stops a running scan before posting a new timeout, so an
		// earlier timeout cannot end this scan early.
		connectAfterScan = connectAfter;
		scanResults.clear();
		handler.sendEmptyMessage(1);
		handler.removeCallbacks(scanTimeoutTask);
		stopScan();
		try {
			handler.postDelayed(scanTimeoutTask, timeoutMillis);
			// Names match by case-insensitive containment: with the default "iCT", a device named
			// "ICT-Band" passes.
			bandService.startScanWithICTBandType(
					new int[] { 0 },
					new IBandService.DiscoveryICTBandListener() {
						@Override
						public void discoveryICTBand(
								final ICTDeviceScanBean bean) {
							// SDK results are moved onto the handler thread, so scanResults,
							// connectAfterScan and the listeners are only touched there.
							handler.post(new Runnable() {
								@Override
								public void run() {
									String name = bean.getDeviceName();
									if (!TextUtils.isEmpty(name)
											&& name.toLowerCase().contains(
													deviceName.toLowerCase())) {
										String mac = bean.getMacAddress();
										if (connectAfter) {// 链接设备
											Logger.error(TAG, "deviceMac============="
															+ deviceMac);
											if (!TextUtils.isEmpty(mac)
													&& mac.equals(deviceMac)) {// 找到要连接的设备
												// Clearing the flag and the timeout before stopping
												// the scan keeps ScanTimeoutTask from also reporting
												// a failure after a match.
												connectAfterScan = false;
												handler
														.removeCallbacks(scanTimeoutTask);
												stopScan();
												String SN = bean
														.getSerialNumber();
												// Only the last four characters are kept as the
												// password: serial "AB123456" (length 8) becomes
												// substring(4, 8) = "3456".
												int length = SN.length();
												if (!TextUtils.isEmpty(SN)
														&& length > 4) {
													SN = SN.trim()
															.substring(
																	length - 4,
																	length);
												} else {
													return;// 直接返回，等下一次数据的扫描结果
												}
												blConnect(bean, SN);
											}
										} else {// 搜索设备
											// Keyed by "name:mac", so repeated adverts from one
											// device overwrite their entry, and the listener gets
											// the whole map after each advert.
											HashMap<String, Object> result = new HashMap<String, Object>();
											result.put("device", bean);
											result.put("name", name);
											result.put("mac", bean
													.getMacAddress());
											scanResults.put(
													bean.getDeviceName()
															+ ":"
															+ bean
																	.getMacAddress(),
													result);
											if (scanListener != null) {
												scanListener
														.onScanResult(scanResults);
											}
										}
									}
								}
							});
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSdk() {
		// Runs only while initialization is still needed, a Bluetooth client exists and it is
		// enabled.
		if (needsInit && bleClient != null && bleClient.isEnabled()) {
			bandService = BandService.getInstance();
			bandService.setDEBUG(true);
			scanTimeoutTask = new ScanTimeoutTask();
			try {
				BandService
						.getInstance()
						.initWithVendorKey(context.getApplicationContext(),
								"YOUR_VENDOR_KEY",
								new com.icaretech.band.service.IBandService.ICTBandListener() {
									@Override
									public void validateResult(int code) {
										if (code == 0) {
											Logger.error(TAG, "初始化成功!", 1);
											needsInit = false;
										} else {
											needsInit = true;
											Logger.error(TAG, "初始化失败!", 1);
										}
									}
								});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers two SDK listeners: one for body measurements (heart rate, SpO2) and one for sport
	 * data. Both report through dataListener.
	 */
	private void startMeasuring() {
		measureState = 2;
		try {
			bandService.beginMeasuring((short) 7,
					0,
					new IBandService.ICTBandMeasureListener() {
						@Override
						public void measureDatas(List<BodyInfoBean> list) {
							for (BodyInfoBean bandObj : list) {
								if (bandObj.getBodyParID() == 1) {
									// not reported
								} else if (bandObj.getBodyParID() == 2) {
									heartRate = bandObj.getBodyParValues();
								} else if (bandObj.getBodyParID() == 4) {
									spO2 = bandObj.getBodyParValues();
								}
								// One JSON with deviceType 9 is emitted per list item, so a batch
								// of two items produces two callbacks.
								JSONObject result = new JSONObject();
								try {
									result.put("deviceType", 9);
									result.put("spO2", spO2);
									result.put("heartRate", heartRate);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Logger.error(TAG, "spO2============"
										+ bandObj.getBodyParID());
								if (dataListener != null) {
									dataListener.onParseCallback(0,
											result.toString(), true);
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			bandService
					.getSportsData(new com.icaretech.band.service.IBandService.ICTBandSportListener() {
						@Override
						public void receiveSportData(SportBean sportObj) {
							// A null sport object is treated as a failed read and only logged.
							if (sportObj == null) {
								Logger.error(TAG, "读取运动数据失败");
							} else {
								JSONObject result = new JSONObject();
								try {
									// Sport data goes out tagged deviceType 1, with step, calorie
									// and dist taken from the SDK bean.
									result.put("deviceType", 1);
									result.put("step", sportObj.getCrtSteps());
									result.put("calorie",
											sportObj.getCalorie());
									result.put("dist", sportObj.getDistance());
									dataListener.onParseCallback(0,
											result.toString(), true);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Logger.error(TAG, "步数——"
										+ sportObj.getCrtSteps() + "\n" + "距离——"
										+ sportObj.getDistance() + "\n" + "卡路里——"
										+ sportObj.getCalorie());
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connects through the SDK. On status 0 it requests the band's password and schedules
	 * authentication with serialNumber. Other statuses are only logged, so no failure reaches
	 * connectListener from here.
	 */
	public void blConnect(final ICTDeviceScanBean bean,
			final String serialNumber) {
		try {
			bandService.connectICTBand(bean,
					new IBandService.ConnectedICTBandStateListener() {
						@Override
						public void connectedState(int status) {
							Logger.error(TAG, "connectCode=====" + status);
							if (status == 0) {// 连接成功
								try {
									// 连接成功,获取密码
									bandService.requestAuthenticationPwd();
									Message message = new Message();
									message.what = scanTimeoutMessage;
									message.obj = serialNumber;
									// Authentication runs 8000 ms after the password request, on
									// the handler thread.
									handler.sendMessageDelayed(message, 8000);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Logger.error(TAG, "获取pin码值失败");
								return;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			connectListener.onConnectFailure(null);
		}
	}

	public void blDisConnect() {
		try {
			bandService.disconnectICTBand();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止扫描
	 */
	public void stopScan() {
		if (bandService != null) {
			bandService.stopScanning();
		}
	}

	/**
	 * 扫描超时任务
	 */
	private class ScanTimeoutTask implements Runnable {
		@Override
		public void run() {
			stopScan();
			if (connectAfterScan) {
				connectListener.onConnectFailure(null);
			} else {
				if (scanListener != null) {
					scanListener.onScanResult(scanResults);
				}
			}
		}
	}

	@Override
	public void closeBluetoothGatt() {
		super.closeBluetoothGatt();
		// The base class closes its own GATT state first, then the SDK's band connection is
		// dropped.
		blDisConnect();
	}

	@Override
	public void connectDevice(ConnectCallback listener,
			ScanCallback2 scanListener, Activity activity, View view) {
		this.connectListener = listener;
		this.scanListener = scanListener;
		initSdk();
		// Connect mode: the scan itself triggers blConnect once the configured MAC is seen.
		startScan(true, scanTimeoutMillis);
	}

	@Override
	public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
		// The GATT-style overrides only remember the callback; readings reach it through the SDK
		// listeners set up in startMeasuring.
		this.dataListener = dataCallback;
	}

	@Override
	public void enableNotificationOfDescriptor(DataCallback dataCallback) {
		this.dataListener = dataCallback;
	}

	@Override
	public void onServicesDiscovered(DataCallback dataCallback) {
		this.dataListener = dataCallback;
	}

	@Override
	public String parse(int sType, String stringExtra) {
		// Band readings arrive already as JSON through dataListener, so nothing is parsed here.
		return null;
	}

	@Override
	public void readDataFromCharacteristic(DataCallback dataCallback) {
		this.dataListener = dataCallback;
	}

	@Override
	public void readDataFromDescriptor(DataCallback dataCallback) {
		this.dataListener = dataCallback;
	}

	@Override
	public void scanBluetooth(ScanCallback2 callback, long timeoutMillis) {
		scanListener = callback;
		initSdk();
		// Search mode: matching devices are collected and reported, and none is connected.
		startScan(false, timeoutMillis);
	}

	@Override
	public void setDevice(String name, String mac) {
		super.setDevice(name, mac);
		Logger.error(TAG, "deviceName   " + name);
		Logger.error(TAG, "deviceMac  " + mac);
		setDeviceName(name);
		// Both values are mirrored locally because the scan filter compares against deviceName and
		// deviceMac.
		setDeviceMac(mac);
	}

	@Override
	public void setDeviceMac(String mac) {
		super.setDeviceMac(mac);
		deviceMac = mac;
	}

	@Override
	public void setDeviceName(String name) {
		super.setDeviceName(name);
		deviceName = name;
	}

	@Override
	public void stopScanBluetooth() {
		// Stops only the scan; an established band connection and measurement are left running.
		measureState = 0;
		Logger.error(TAG, "stopScanBluetooth 1 ");
		stopScan();
	}

	@Override
	public void writeDataToCharacteristic(DataCallback dataCallback,
			byte[] values) {
		this.dataListener = dataCallback;
	}

	@Override
	public void writeDataToDescriptor(DataCallback dataCallback, byte[] values) {
		this.dataListener = dataCallback;
	}
}
