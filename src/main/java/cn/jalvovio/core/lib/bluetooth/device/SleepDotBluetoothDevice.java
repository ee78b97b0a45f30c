/*
 * Connects to a sleep-monitoring device through the SleepDotHelper SDK and turns its latest sleep
 * record into a JSON summary. connectDevice starts a timed BLE scan, and the first advertisement
 * whose address equals the configured MAC supplies the manufacturer-specific text used as the
 * login serial. After a successful login, one step runs per callback in a fixed order: set auto
 * collection, stop collection if needed, download history, then read the battery. Connection
 * outcomes go to connectCallback. The JSON goes to the parseCallback that the read, write and
 * notification overrides store.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;
import cn.jalvovio.core.lib.bluetooth.scan.TimedLeScanCallback;

import com.pelrerex.sdk.api.ResultCallback;
import com.pelrerex.sdk.core.sleepdot.domain.Analysis;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.LoginBean;
import com.pelrerex.sdk.device.SleepDotHelper;
import com.pelrerex.sdk.manager.CallbackData;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：B5 睡眠监测设备
 */
public class SleepDotBluetoothDevice extends BaseBleDevice {
	private final String tag = SleepDotBluetoothDevice.class.getSimpleName();
	private String defaultDeviceName = "B5";
	/**
	 * Local copy of the target MAC, compared against each scanned address. setDeviceMac keeps it
	 * in step with the base class.
	 */
	private String deviceMac = "";
	/**
	 * Only stored by connectDevice and printed in the scan-timeout log.
	 */
	private ScanCallback2 deviceConfig;
	private ConnectCallback connectCallback;
	/**
	 * Receives the history result and is used without a null check, so one of the storing
	 * overrides must run before the download answers.
	 */
	private DataCallback parseCallback;
	/**
	 * Guards against logging in twice from repeated advertisements in one scan. connectDevice
	 * clears it before each scan.
	 */
	private boolean macMatched = false;
	private Context context;
	private SleepDotHelper sleepManager;

	public SleepDotBluetoothDevice(Context context) {
		this(context, null);
	}

	@TargetApi(18)
	public SleepDotBluetoothDevice(Context context, DeviceConfig config) {
		// Pushes the current field values into the base class so its name and MAC start out equal
		// to the local copies.
		super(context, config);
		this.context = context;
		setDeviceName(defaultDeviceName);
		setDeviceMac(deviceMac);
		sleepManager = SleepDotHelper.getInstance(context);

	}

	/**
	 * 从广播数据中取出指定类型字段的内容
	 */
	private String getAdvertisedField(int key, byte[] data) {
		byte[] ret = null;
		int currentPos = 0;
		// Walks the advertisement's structures, each a length byte, a type byte, then length-1
		// data bytes. For example [3, 0xFF, 'A', 'B'] yields "AB" for key 0xFF.
		while (currentPos < data.length) {
			int length = data[currentPos] & 0xff;
			int type = data[currentPos + 1] & 0xff;

			// Stops at a zero length or at a structure that would run past 31 bytes, the legacy
			// advertising payload size.
			if (currentPos + length + 1 > 31 || length == 0) {
				break;
			}

			if (type == key) {
				// The length counts the type byte, so the pre-decrement leaves only the data
				// bytes.
				ret = new byte[--length];
				for (int i = 0; i < length; i++)
					ret[i] = data[currentPos + 2 + i];
				break;
			}
			// Skips the length byte plus the length bytes it announces, landing on the next
			// structure's length byte.
			currentPos += length + 1;
		}

		// Returns null when no structure has that type. The bytes are decoded with the platform
		// default charset.
		return (ret != null) ? new String(ret) : null;
	}

	public void scanBluetooth(long timeoutMillis) {
		bleClient = getBleClient();
		// An existing connection ends the call without invoking any callback.
		if (isConnected()) {
			return;
		}
		if (bleClient != null) {
			bleClient.startLeScan(new TimedLeScanCallback(timeoutMillis) {

				@Override
				public void onLeScan(BluetoothDevice device, int rssi,
						byte[] scanRecord) {

					String name = device.getName();
					String mac = device.getAddress();
					Logger.d(tag, "device: " + name + "  mac: " + mac);
					Logger.d(tag, "deviceMac: " + mac);

					// MAC matching is exact and case-sensitive against the value from
					// setDeviceMac. Only the first advertisement from that address in a scan
					// triggers a login.
					if (mac.equals(deviceMac) && !macMatched) {
						macMatched = true;
						// 0xFF is the standard manufacturer-specific data type. trim removes
						// leading and trailing characters up to U+0020, including NUL padding.
						String loginDevice = getAdvertisedField(0xFF, scanRecord);
						if (loginDevice != null) {
							loginDevice = loginDevice.trim();
						}
						Logger.d(tag, "loginDevice1 :" + loginDevice);
						login(loginDevice, mac);
					}
				}

				@Override
				public void onScanTimeout() {
					Logger.d(tag, deviceMac + " ：扫描时间结束... "
							+ deviceConfig);
					// A matched scan reports nothing here, because the login callback delivers
					// that outcome.
					if (!macMatched) {
						connectCallback.onConnectFailure(null);
					}
				}

			});
		} else {
			// With no BLE client, failure is reported at once, without scanning.
			connectCallback.onConnectFailure(null);
		}
	}

	private void login(String deviceSn, String mac) {
		sleepManager.login(deviceSn, mac, "10-0", 100, 10000,
				new ResultCallback<LoginBean>() {

					@Override
					public void onResultCallback(
							CallbackData<LoginBean> callbackData) {
						Logger.e(tag,
								"cd.isSuccess===" + callbackData.isSuccess());
						// On success, connection and service discovery are reported back to back
						// with a null device, before any SDK setup, and then the collection chain
						// starts.
						if (callbackData.isSuccess()) {
							connectCallback.onConnectSuccess(null, 2);
							connectCallback.onServicesDiscovered(null, 3);
							configureAutoCollection();
						} else {
							connectCallback.onConnectFailure(null);
						}
					}
				});
	}

	private void configureAutoCollection() {

		sleepManager.setAutoCollection(22, 0, 9 * 60, 1000,
				new ResultCallback() {

					@Override
					public void onResultCallback(CallbackData callbackData) {
						// Both outcomes continue the chain, so a failed setting shows only in the
						// log.
						if (callbackData.isSuccess()) {
							Logger.d(tag, "set success");
						} else {
							Logger.d(tag, "set fail");
						}
						stopCollectionIfNeeded();
					}

				});

	}

	private void stopCollectionIfNeeded() {
		Calendar calendar = Calendar.getInstance(); // 得到日历
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Uses local time. At 06:59 collection keeps running and the download starts directly. At
		// 07:00 or 23:00 the SDK is first asked to stop.
		if (hour >= 7) {
			sleepManager.stopCollection(1000, new ResultCallback() {

				@Override
				public void onResultCallback(CallbackData callbackData) {
					Logger.i("onDataCallback===" + callbackData.isSuccess());
					if (callbackData.isSuccess()) {
						Logger.d(tag, "停止采集成功");
						// The download runs whether or not stopping succeeded.
						downloadHistoryAndBattery();
					} else {
						Logger.d(tag, "停止采集失败");
						downloadHistoryAndBattery();
					}
				}
			});
		} else {
			downloadHistoryAndBattery();
		}
	}

	private void downloadHistoryAndBattery() {
		int startTime;
		Calendar calendar = Calendar.getInstance();
		// Seconds since the epoch as an int.
		int endTime = (int) (calendar.getTimeInMillis() / 1000);
		calendar.set(Calendar.DATE, -10);
		calendar.set(Calendar.HOUR_OF_DAY, 20);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		startTime = (int) (calendar.getTimeInMillis() / 1000);
		Logger.i(tag, " startTime" + startTime);
		Logger.i(tag, " endTime" + endTime);
		// getBattery below is issued right after this request, without waiting for the history
		// result.
		sleepManager.historyDownload(startTime, endTime,
				new ResultCallback() {
					@Override
					public void onResultCallback(
							CallbackData callbackData) {
						Logger.i(tag, " onDataCallback"
								+ callbackData.isSuccess());
						if (callbackData.isSuccess()) {
							List<HistoryData> result = (List<HistoryData>) callbackData.getResult();
							Logger.i(tag, " download data before sort:"
									+ result.size());
							// Pre-filled with deviceType 11, so every path that finds no usable
							// record emits only that key.
							JSONObject object = new JSONObject();
							try {
								object.put("deviceType", 11);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if (result != null) {
								Logger.i(tag, " download data after sort:"
										+ result);
								// The comparator puts the latest start time first, so index 0 is
								// the newest record.
								Collections.sort(result,
										new StartTimeComparator());// 时间从晚到早
								Logger.i(tag,
										" download data after sort:" + result);
								if (result != null && result.size() > 0) {
									HistoryData historyData = result.get(0);
									Logger.i(tag, "historyData = "
											+ historyData);
									if (historyData != null) {
										Logger.i(tag, "historyData = "
												+ historyData);
										// 数据json
										Analysis analysis = historyData
												.getAnaly();
										// A record without analysis still reports success, but
										// with only deviceType.
										if (analysis == null) {
											Logger.i(tag, "onParseCallback = "
													+ object.toString());
											parseCallback
													.onParseCallback(0,
															object.toString(),
															true);
											return;
										}
										// 睡眠质量处理
										int totalDeepSleepTime = analysis
												.getDeepSleepAllTime()
												* 60;// 深睡时长
										int totalLightSleepTime = analysis
												.getLightSleepAllTime() * 60;// 浅睡时长
										int effectDuration = totalDeepSleepTime
												+ totalLightSleepTime
												+ analysis.getInSleepAllTime()
												* 60;// 有效时长=深睡时长+浅睡时长+中途清醒时长
										int duration = effectDuration
												+ analysis.getWakeAllTime()
												* 60;// 睡眠时长=有效时长+清醒时长
										float deepPercent = 0f;// 深睡时长占比
										float lightPercent = 0f;// 浅睡时长占比
										float midwayAwake = 0f;// 中途清醒时长占比
										float wakePercent = 0f;// 清醒时长占比
										// Deep, light and midway percentages divide by
										// effectDuration, the wake percentage by duration, and a
										// zero denominator yields 0. For example deep 120, light
										// 200, midway 30 and wake 50 become 7200, 12000,
										// effectDuration 21000 and duration 24000, giving 34.29,
										// 57.14, 8.57 and 12.5.
										deepPercent = effectDuration == 0 ? 0f
												: totalDeepSleepTime * 100f
														/ effectDuration;
										lightPercent = effectDuration == 0 ? 0f
												: totalLightSleepTime * 100f
														/ effectDuration;
										midwayAwake = effectDuration == 0 ? 0f
												: analysis.getInSleepAllTime()
														* 60f * 100f
														/ effectDuration;
										wakePercent = duration == 0 ? 0f
												: analysis.getWakeAllTime()
														* 60f * 100f
														/ duration;
										// Math.round rounds halves up, so the example gives 34,
										// 57, 9 and 13. Because each value is rounded separately,
										// the three effectDuration shares can miss 100 by a point.
										int deep_percent = Math
												.round(deepPercent);
										int light_percent = Math
												.round(lightPercent);
										int awake_percent = Math
												.round(wakePercent);
										int moderate_percent = Math
												.round(midwayAwake);
										try {
											object.put("deviceType", 11);// 设备类型
											object.put("deepSleep",
													totalDeepSleepTime);// 深睡时长.s
											object.put("deep_percent",
													deep_percent);// 深睡时长占比(%)
											object.put("lightSleep",
													totalLightSleepTime);// 浅睡时长(s)
											object.put("light_percent",
													light_percent);// 浅睡时长占比(%)
											object.put("effectDuration",
													effectDuration);// 有效时长.s
											object.put("duration", duration);// 睡眠时长.s
											// Multiplying by 1000L widens to long before scaling
											// to milliseconds, so large second values cannot
											// overflow int.
											object.put("start_at",
													analysis.getFallsleepTimeStamp() * 1000L);// 睡眠入睡时间毫秒.ms
											object.put("end_at",
													analysis.getWakeupTimeStamp() * 1000L);// 睡眠醒来时间毫秒.ms
											Logger.i(
													tag,
													" analysis.getFallsleepTimeStamp()==="
															+ analysis.getFallsleepTimeStamp());
											Logger.i(tag,
													" analysis.getWakeupTimeStamp()==="
															+ analysis.getWakeupTimeStamp());
											object.put("awake_percent",
													awake_percent);// 清醒时长占比(%)
											object.put("awake_duration",
													analysis.getWakeAllTime() * 60);// 清醒时长.s
											object.put("moderate_duration",
													analysis.getInSleepAllTime() * 60);// 中途清醒时长.s
											object.put("moderate_percent",
													moderate_percent);// 中途清醒时长占比(%)
											// These keys are always -1 because no value for them
											// is taken from the analysis.
											object.put("avg_heart_rate", -1);// 平均心跳
											object.put("avg_breath", -1);// 平均呼吸
											object.put("apnea_times", -1);// 呼吸暂停次数
											object.put("apnea_duration", -1);// 呼吸暂停时间.s
											object.put("movement_times",
													analysis.getMd_body_move_decrease_scale());// 体动次数

											parseCallback.onParseCallback(0,
													object.toString(), true);
											Logger.e(tag,
													object.toString());

										} catch (JSONException e) {
											// Keys put before the exception are still sent,
											// flagged as successful.
											parseCallback.onParseCallback(0,
													object.toString(), true);
											e.printStackTrace();
										}
									} else {
										parseCallback.onParseCallback(0,
												object.toString(), true);
									}
								} else {
									parseCallback.onParseCallback(0,
											object.toString(), true);
									Logger.i(tag, " 无数据");
								}
							}

						} else {
							// A failed download reaches the app as onBleDataErr.
							parseCallback.onParseCallback(0, "{\"deviceType\":-1}", false);
						}
					}

				});

		sleepManager.getBattery(1000, new ResultCallback<Byte>() {

			@Override
			public void onResultCallback(CallbackData<Byte> callbackData) {
				// The battery level is only logged and not passed to any callback.
				Byte battery = callbackData.getResult();
				Logger.i(tag, " power:" + battery + "%");
			}
		});

	}

	/**
	 * Returns 1 when o1 starts earlier, so later records sort first. Equal starts keep their order
	 * because Collections.sort is stable.
	 */
	class StartTimeComparator implements Comparator<HistoryData> {

		@Override
		public int compare(HistoryData o1, HistoryData o2) {
			if (o1.getSummary().getStartTime() < o2.getSummary().getStartTime()) {
				return 1;
			} else if (o1.getSummary().getStartTime() > o2.getSummary()
					.getStartTime()) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public void closeBluetoothGatt() {
		// Besides closing the base GATT, ends the SDK's own session.
		super.closeBluetoothGatt();
		if (sleepManager != null) {
			sleepManager.disconnect();
		}
	}

	@Override
	public void connectDevice(ConnectCallback connectCallback,
			ScanCallback2 deviceConfig, Activity activity, View fragview) {
		// Cleared before each scan so a repeated connect can match and log in again. The scan
		// lasts 8000 ms.
		macMatched = false;
		this.connectCallback = connectCallback;
		this.deviceConfig = deviceConfig;
		scanBluetooth(8000);
	}

	@Override
	public void onServicesDiscovered(DataCallback dataCallback) {
		// Only stores the callback. The history download later reports through it.
		this.parseCallback = dataCallback;
	}

	@Override
	public void writeDataToDescriptor(DataCallback parseCallback,
			byte[] data) {
		// The data argument is ignored. Like the other storing overrides, this only replaces
		// parseCallback, so the last call wins.
		this.parseCallback = parseCallback;
	}

	@Override
	public void writeDataToCharacteristic(DataCallback parseCallback,
			byte[] data) {
		this.parseCallback = parseCallback;
	}

	@Override
	public void enableNotificationOfCharacteristic(DataCallback parseCallback) {
		this.parseCallback = parseCallback;
	}

	@Override
	public void readDataFromDescriptor(DataCallback parseCallback) {
		this.parseCallback = parseCallback;
	}

	@Override
	public void readDataFromCharacteristic(DataCallback parseCallback) {
		this.parseCallback = parseCallback;

	}

	@Override
	public void enableNotificationOfDescriptor(DataCallback parseCallback) {
		this.parseCallback = parseCallback;
	}

	@Override
	public void setDeviceMac(String deviceMac) {
		super.setDeviceMac(deviceMac);
		// Scan matching reads this copy, not the base class value.
		this.deviceMac = deviceMac;
	}

	@Override
	public void setDeviceName(String deviceName) {
		super.setDeviceName(deviceName);
		// Overwrites the name field, so it holds the latest name rather than only the default.
		this.defaultDeviceName = deviceName;
	}

	@Override
	public void setDevice(String deviceName, String deviceMac) {
		super.setDevice(deviceName, deviceMac);
		Logger.e(tag, "deviceName   " + deviceName);
		Logger.e(tag, "deviceMac  " + deviceMac);
		// Calls the overridden setters after super so the local copies follow the new values.
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
	}

	@Override
	public String parse(int type, String data) {
		// Always returns null. Parsed results reach the app only through parseCallback.
		return null;
	}

}
