/*
 * Wraps the Bluetooth device layer for app code. Each public entry point first initialises
 * BleDeviceManager for a connection type. It then starts a scan, a connection or a device setup
 * only when that init returns RESULT_OK or RESULT_BLE_OFF, and gives the init code back to the
 * caller. Results come back through update, which BleDeviceManager calls with a map keyed by
 * "what". update passes each event to the scan or connect listener stored by the latest
 * scanBluetooth or connectDevice call, and builds a bean from each JSON data payload according to
 * its deviceType.
 */
package cn.jalvovio.core.lib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.BleDeviceManager;
import cn.jalvovio.core.lib.model.BloodGlucoseBeanImpl;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;
import cn.jalvovio.core.lib.model.ECGBeanImpl;
import cn.jalvovio.core.lib.model.FetalBeanImpl;
import cn.jalvovio.core.lib.model.HeartBeanImpl;
import cn.jalvovio.core.lib.model.SPO2BeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.core.lib.model.SlimmingBeanImpl;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.core.lib.model.TemperatureBeanImpl;
import cn.jalvovio.core.lib.model.UrinalysisBeanImpl;
import cn.jalvovio.core.lib.util.TimeUtils;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

//设备管理类，此类包含了  连接、断开连接、扫描等
public class MiaoBleManager implements Observer {

	private final String TAG = this.getClass().getName();

	/**
	 * Stays null until the first getInstance call, which also registers this manager with
	 * BleDeviceManager; later calls return it unchanged.
	 */
	private static MiaoBleManager instance;

	private BleDeviceManager bleDeviceManager;
	private Context context;
	/**
	 * Replaced by every scanBluetooth call; update sends scan and bind results only to the most
	 * recent listener, and sends them nowhere while it is null.
	 */
	private MiaoScanBleListener scanListener;
	/**
	 * Replaced by every connectDevice call; status, data and device-message events all go to
	 * whichever listener was set last, and none are sent while it is null.
	 */
	private MiaoConnectBleListener connectListener;

	public static final String ACTION_BLE = "cn.funtlk.miao.action.ble";
	public static final String ACTION_SPORT = "cn.funtlk.miao.action.ble.SPORT";//运动数据
	public static final String ACTION_SLEEP = "cn.funtlk.miao.action.ble.SLEEP";//睡眠数据
	public static final String ACTION_BLOOD_PRESSURE = "cn.funtlk.miao.action.ble.BLOOD_PREES";//血压数据
	public static final String ACTION_BLOOD_GLUCOSE = "cn.funtlk.miao.action.ble.BLOOD_GLUCOSE";//血糖数据
	public static final String ACTION_TEMPERATURE = "cn.funtlk.miao.action.ble.TEMPERATURE";//体温数据
	public static final String ACTION_SLIMMING = "cn.funtlk.miao.action.ble.SLIMMING";//称重数据

	/**
	 * 连接类型未知
	 */
	public static final int TYPE_INVALID = -1;

	/**
	 * 设备不支持蓝牙
	 */
	public static final int RESULT_UNSUPPORTED = 0;

	/**
	 * 连接设备成功
	 */
	public static final int RESULT_OK = 1;

	/**
	 * 蓝牙没打开
	 */
	public static final int RESULT_BLE_OFF = 2;

	/**
	 * 没有获取权限
	 */
	public static final int RESULT_NO_PERMISSION = 3;

	/**
	 * 有蓝牙操作在执行了
	 */
	public static final int RESULT_BUSY = 4;

	/**
	 * 未知错误
	 */
	public static final int RESULT_UNKNOWN = 5;

	/**
	 * Values of the "what" entry in the maps BleDeviceManager passes to update; each one selects
	 * one case of its switch.
	 */
	public static final int EVENT_CONNECTED = 1;//蓝牙链接成功
	public static final int EVENT_SERVICE_FOUND = 2;//发现服务
	public static final int EVENT_CONNECT_FAILED = 3;//蓝牙连接失败
	public static final int EVENT_SCAN_RESULT = 4;//扫描结果
	public static final int EVENT_DISCONNECTED = 5;//蓝牙连接断开
	public static final int EVENT_DATA = 6;//数据返回
	public static final int EVENT_OPEN_STATE = 7;//蓝牙打开状态改变
	public static final int EVENT_BIND_DEVICE = 8;//绑定设备
	public static final int EVENT_DEVICE_MSG = 9;//设备消息返回

	private MiaoBleManager() {
	}

	/**
	 * The holder class creates the single instance when it is first touched, and that happens
	 * inside getInstance.
	 */
	private static class SingletonHolder {
		private static MiaoBleManager INSTANCE = new MiaoBleManager();
	}

	/**
	 * Only the context from the first call is kept; later calls ignore their argument and return
	 * the same instance.
	 */
	public static MiaoBleManager getInstance(Context context) {
		if (instance == null) {
			instance = SingletonHolder.INSTANCE;
			instance.setupBluetooth(context);
		}
		return instance;
	}

	/**
	 * 初始化设备
	 */
	private void setupBluetooth(Context context) {
		this.context = context;
		bleDeviceManager = BleDeviceManager.getInstance();
		// Registering as observer is what routes BleDeviceManager events into update; it happens
		// once, because setupBluetooth only runs when the instance is first set.
		bleDeviceManager.addObserver(this);
	}

	/**
	 * 检测该设备是否已经连接
	 */
	public int checkDeviceConnect(int connectType) {
		return bleDeviceManager.checkDeviceConnect(connectType);
	}

	/**
	 * 连接设备
	 *
	 * @param connectType     连接类型
	 * @param macAddress      连接设备的mac地址
	 * @param userInfo        用户信息,可包含以下字段
	 *                        "sex"
	 *                        "birthday"
	 *                        "height"
	 *                        "weight"
	 * @param totalTimeSecond 时间 单位为秒
	 * @param activity        activity
	 * @param view            activity root view
	 * @param listener        连接设备结果的回调接口
	 */
	public int connectDevice(
			int connectType,
			String macAddress,
			HashMap userInfo,
			int totalTimeSecond,
			Activity activity,
			View view,
			final MiaoConnectBleListener listener) {
		// Stored first so that update can route the coming connection and data events to this
		// listener.
		this.connectListener = listener;
		// The init code decides below whether a connection is attempted, and it is also the return
		// value.
		int usrType = bleDeviceManager.initBleManager(context, connectType);
		// Defaults for any key missing from userInfo; when userInfo is null all of them, including
		// age 20, go to the device unchanged.
		int sex = 0; //性别
		String dateTime = "1996-1-1";//生日
		int height = 180;//身高
		int age = 20;//年龄
		int weight = 60;//体重
		if (userInfo != null) {
			if (userInfo.containsKey("sex")) {
				// The value must be an Integer, because the cast to int unboxes it; any other type
				// throws ClassCastException.
				sex = (int) userInfo.get("sex");
			}
			if (userInfo.containsKey("birthday")) {
				// Concatenating with "" turns any stored value, including a null one, into text.
				dateTime = userInfo.get("birthday") + "";
			}
			if (userInfo.containsKey("height")) {
				height = (int) userInfo.get("height");
			}
			if (userInfo.containsKey("weight")) {
				weight = (int) userInfo.get("weight");
			}
			// Only the year before the first dash is used, so birthday "1990-5-3" in year Y gives
			// age Y - 1990 whatever the month. When userInfo has no birthday, the default
			// "1996-1-1" is used here. Fewer than three dash-separated parts, or a year that is
			// not a number, leave age at 20.
			if (!TextUtils.isEmpty(dateTime)) {
				if (dateTime.contains("-")) {
					String[] ageBirth = dateTime.split("-");
					if (ageBirth != null && ageBirth.length >= 3) {
						Calendar cal = Calendar.getInstance();
						int yearNow = cal.get(Calendar.YEAR);
						try {
							age = yearNow - Integer.parseInt(ageBirth[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
		// User data and time are pushed even when init failed, because the result code is only
		// checked afterwards.
		bleDeviceManager.setUserData(sex, height, dateTime, age, weight);
		bleDeviceManager.setTime(totalTimeSecond);
		// Only RESULT_OK and RESULT_BLE_OFF start a connection; every other code returns without
		// contacting the device, and the caller has to act on it.
		switch (usrType) {
			case TYPE_INVALID:
				break;
			case RESULT_UNSUPPORTED:
				break;
			case RESULT_OK:
			case RESULT_BLE_OFF:
				bleDeviceManager.connectDevice(macAddress, activity, view);
				break;
			case RESULT_NO_PERMISSION:
				break;
			case RESULT_BUSY:
				break;
			case RESULT_UNKNOWN:
				break;
		}
		return usrType;
	}


	/**
	 * 断开连接设备
	 */
	public void disConnected() {
		bleDeviceManager.disConnected();
	}

	/**
	 * Uses the same init-then-act pattern as connectDevice, but sets no listener and no user data.
	 */
	public int initRuikangDevice(int type, Activity activity, View view) {
		int usrType = bleDeviceManager.initBleManager(context, type);
		switch (usrType) {
			case TYPE_INVALID:
				break;
			case RESULT_UNSUPPORTED:
				break;
			case RESULT_OK:
			case RESULT_BLE_OFF:
				bleDeviceManager.initRuikangDevice(activity, view);
				break;
			case RESULT_NO_PERMISSION:
				break;
			case RESULT_BUSY:
				break;
			case RESULT_UNKNOWN:
				break;
		}
		return usrType;
	}

	/**
	 * 扫描设备
	 *
	 * @param connectType //连接方式
	 * @param time        //扫描时长
	 * @param listener    //扫描结果的监听
	 */
	public int scanBluetooth(int connectType, long time, MiaoScanBleListener listener) {
		// Stored before init, so scan results reach this listener only if update receives them
		// after this call.
		this.scanListener = listener;
		int usrType = bleDeviceManager.initBleManager(context, connectType);
		switch (usrType) {
			case TYPE_INVALID:
				break;
			case RESULT_UNSUPPORTED:
				break;
			case RESULT_OK:
			case RESULT_BLE_OFF:
				// Reached only for RESULT_OK or RESULT_BLE_OFF; time is passed through as the scan
				// length.
				bleDeviceManager.scanBluetooth(time);
				break;
			case RESULT_NO_PERMISSION:
				break;
			case RESULT_BUSY:
				break;
			case RESULT_UNKNOWN:
				break;
		}
		return usrType;
	}

	/**
	 * 体征数据开始测量
	 */
	public void startMeasure() {
		bleDeviceManager.startMeasure();
	}

	/**
	 * 体征数据停止测量
	 */
	public void stopMeasure() {
		bleDeviceManager.stopMeasure();
	}

	/**
	 * 停止扫描
	 */
	public void stopScan() {
		bleDeviceManager.stopScanBluetooth();
	}

	/**
	 * measuring and impls are set by deviceType 9 data and reset when services are found or the
	 * average has been sent on disconnect, so an average never mixes two connections.
	 */
	private boolean measuring = false;
	/**
	 * Holds at most the ten latest readings; the deviceType 9 branch drops the oldest one when an
	 * eleventh arrives.
	 */
	private ArrayList<SPO2BeanImpl> impls = new ArrayList<>();

	/**
	 * Uses integer division: oxygen readings of 97, 98 and 96 give 291 / 3 = 97, and heart rates
	 * of 70 and 71 give 141 / 2 = 70. Nothing is sent unless a deviceType 9 reading arrived since
	 * the last reset. The result goes out as SEND_DATA_SPO2 with the current time, which keeps it
	 * apart from the per-reading DATA_SPO2 events.
	 */
	private void sendAverageSpo2() {
		if (measuring && impls.size() > 0) {
			int bloodOxygen = 0;
			int heartRate = 0;
			for (SPO2BeanImpl impl : impls) {
				bloodOxygen += impl.getBlood_oxygen();
				heartRate += impl.getHeart_rate();
			}
			SPO2BeanImpl averageSpo2 = new SPO2BeanImpl();
			averageSpo2.setBlood_oxygen(bloodOxygen / impls.size());
			averageSpo2.setHeart_rate(heartRate / impls.size());
			averageSpo2.setMeasure_time(System.currentTimeMillis());
			connectListener.onBleDataResponse(DataTypeEnum.SEND_DATA_SPO2, averageSpo2);
		}
	}


	/**
	 * 用于剔除相同监听器收到的重复数据
	 */
	private String lastData;
	/**
	 * Paired with lastData, so a repeat is dropped only when it would reach the same listener; a
	 * listener set by a new connectDevice call still receives a value the previous listener
	 * already got.
	 */
	private MiaoConnectBleListener lastConnectListener;

	/**
	 * Only notifications from a BleDeviceManager are handled; those from any other Observable are
	 * ignored.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o instanceof BleDeviceManager) {

			// The map must hold an Integer under "what"; if it is missing, the switch throws
			// NullPointerException when it unboxes null.
			HashMap<String, Object> params = (HashMap<String, Object>) arg;

			Integer what = (Integer) (params.get("what"));

			switch (what) {
				case EVENT_CONNECTED: {//连接设备成功

					if (connectListener != null) {
						connectListener.onBleStatusChange(MiaoBleManager.EVENT_CONNECTED, "连接成功");
					}

					break;
				}

				case EVENT_SERVICE_FOUND: {//发现服务
					// Clearing here means each connection's oxygen average starts with no
					// readings.
					impls.clear();
					measuring = false;
					if (connectListener != null) {
						connectListener.onBleStatusChange(MiaoBleManager.EVENT_SERVICE_FOUND, "发现服务");
					}
					break;
				}

				case EVENT_CONNECT_FAILED: {//连接设备失败
					//设备连接失败
					if (connectListener != null) {
						connectListener.onBleStatusChange(MiaoBleManager.EVENT_CONNECT_FAILED, "连接失败");
					}
					break;
				}

				case EVENT_SCAN_RESULT: {//扫描结果回调
					// The outer keys are not passed on; each inner map is cut down to its name and
					// mac entries, in HashMap iteration order, which is not defined.
					HashMap<String, HashMap<String, String>> scanBluetoothBeanHashMap = (HashMap<String, HashMap<String, String>>) (params.get("result"));

					ArrayList<HashMap<String, String>> scanResult = new ArrayList<HashMap<String, String>>();

					for (Map.Entry<String, HashMap<String, String>> entry : scanBluetoothBeanHashMap.entrySet()) {

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", (scanBluetoothBeanHashMap.get(entry.getKey()).get("name")));
						map.put("mac", (scanBluetoothBeanHashMap.get(entry.getKey()).get("mac")));
						scanResult.add(map);
					}
					if (scanListener != null) {
						scanListener.onScanbleResponse(scanResult);
					}
					break;
				}

				case EVENT_DISCONNECTED: {
					// Only a dropped link is handled; a true value produces no callback.
					boolean isConnected = (Boolean) params.get("isConnected");
					String status = "连接状态改变 " + isConnected;
					if (!isConnected) {//连接断开了
						// The average is sent before the buffer is cleared, because
						// sendAverageSpo2 reads both impls and measuring.
						sendAverageSpo2();
						impls.clear();
						measuring = false;
						if (connectListener != null) {
							connectListener.onBleStatusChange(MiaoBleManager.EVENT_DISCONNECTED, "连接中断");
						}
					}
					break;
				}

				case EVENT_OPEN_STATE:
					boolean isOpen = (Boolean) params.get("isOpen");

					break;
				case EVENT_BIND_DEVICE: {
					// A bound device is reported through the scan listener as a one-entry list,
					// with its id used as both name and mac.
					HashMap<String, String> map = (HashMap<String, String>) params.get("result");
					String id = map.get("id");
					String bindMessage = "绑定设备 " + id;

					ArrayList<HashMap<String, String>> scanResult = new ArrayList<HashMap<String, String>>();

					HashMap<String, String> device = new HashMap<String, String>();
					device.put("name", id);
					device.put("mac", id);
					scanResult.add(device);

					if (scanListener != null) {
						scanListener.onScanbleResponse(scanResult);
					}

					break;
				}
				case EVENT_DATA: {
					if (connectListener == null) {
						break;
					}
					// dataValue is the JSON payload and UUID_TYPE is an int type sent with it; a
					// missing UUID_TYPE makes the int cast throw.
					String dataValue = (String) (params.get("dataValue"));
					int receiveDeivceType = (int) (params.get("UUID_TYPE"));

					// A payload equal to the previous one is dropped only when the listener is the
					// same and the type is not TYPE_INVALID. lastData changes only for payloads
					// that get through, so three identical payloads in a row give one callback.
					if (!TextUtils.isEmpty(lastData) && lastData.equals(dataValue)) {
						if (lastConnectListener != null && lastConnectListener.equals(connectListener) && receiveDeivceType != MiaoBleManager.TYPE_INVALID) {//相同监听器的重复数据，剔除
							break;
						}
					}
					lastData = dataValue;
					lastConnectListener = connectListener;

					//中间处理
					try {
						// A parse failure, or any exception while a bean is built or sent, lands
						// in the catch below and is reported through onBleDataErr.
						JSONObject jsonObject = new JSONObject(dataValue);

						//数据的类型
						int deviceType = jsonObject.optInt("deviceType");
						Log.e("devuser", "deviceType:" + deviceType);

						// A missing deviceType reads as 0, which matches no branch, so such
						// payloads produce no callback.
						if (deviceType == 1) {//运动数据返回
							Log.e("devuser", "deviceType:" + deviceType);
							//运动数据
							SportBeanImpl sportData = new SportBeanImpl();

							//获取步数
							int step = jsonObject.optInt("step", 0);
							sportData.setSteps(step);

							//	获取卡路里
							double calorie = jsonObject.optDouble("calorie", 0);
							sportData.setCalories(calorie);


							double dist = jsonObject.optDouble("dist", 0);
							sportData.setDistance(dist);


							// date_time is the current day formatted by TimeUtils, not a time
							// taken from the payload.
							sportData.setDate_time(TimeUtils.getTime(System.currentTimeMillis() + "", "yyyy-MM-dd"));

							connectListener.onBleDataResponse(DataTypeEnum.DATA_SPORT, sportData);

						} else if (deviceType == 2) {//睡眠数据
							//获取睡眠数据信息
							SleepBeanImpl sleepData = new SleepBeanImpl();
							// 深睡时长
							int deepSleep = jsonObject.optInt("deepSleep", 0);
							// 浅睡时长
							int lightSleep = jsonObject.optInt("lightSleep", 0);
							// 有效时长
							int effectDuration = jsonObject.optInt("effectDuration", 0);
							// 睡眠总时长
							int duration = jsonObject.optInt("duration", 0);
							// 摘档次数
							int takeOff = jsonObject.optInt("takeOff", 0);
							//睡眠开始的时间
							String start_at = jsonObject.optString("start_at");
							// 睡眠结束的时间
							String end_at = jsonObject.optString("end_at");

							sleepData.setEffect_duration(effectDuration);
							sleepData.setDuration(duration);
							sleepData.setDeep_time(deepSleep);
							sleepData.setLight_time(lightSleep);

							sleepData.setStart_at(start_at);
							sleepData.setEnd_at(end_at);

							sleepData.setDate_time(TimeUtils.getTime(System.currentTimeMillis() + "", "yyyy-MM-dd"));
							// measure_time takes the payload's startMinutes value as it is, 0 when
							// absent, instead of the current time that the other types use.
							sleepData.setMeasure_time(jsonObject.optLong("startMinutes"));

							connectListener.onBleDataResponse(DataTypeEnum.DATA_SLEEP, sleepData);

						} else if (deviceType == 3) {

							BloodPressureBeanImpl sleepData = new BloodPressureBeanImpl();
							sleepData.setHigh_press(jsonObject.optInt("gaoya", 0));
							sleepData.setLow_press(jsonObject.optInt("diya", 0));
							sleepData.setHeart_rate(jsonObject.optInt("xinlv", 0));
							sleepData.setMeasure_time(System.currentTimeMillis());
							connectListener.onBleDataResponse(DataTypeEnum.DATA_BLOOD_PRESSURE, sleepData);

						} else if (deviceType == 4) {//deviceType为4则为血糖


							//获取血糖
							float glucoseValue = (float) jsonObject.optDouble("glucoseValue");

							// optDouble without a fallback gives NaN when glucoseValue is missing.
							// NaN fails the < 1000 test, as values of 1000 or more do, and break
							// then ends the switch case with no callback.
							if (!(glucoseValue < 1000)) {
								break;
							}

							BloodGlucoseBeanImpl bloodGlucoseBeanImpl = new BloodGlucoseBeanImpl();
							bloodGlucoseBeanImpl.setGlucose_value(glucoseValue);
							bloodGlucoseBeanImpl.setMeasure_time(System.currentTimeMillis());
							// The part of day comes from TimeUtils applied to the current time,
							// not to any payload field.
							bloodGlucoseBeanImpl.setPart_of_day(TimeUtils.getPartOfDay(System.currentTimeMillis()));
							connectListener.onBleDataResponse(DataTypeEnum.DATA_BLOOD_GLUCOSE, bloodGlucoseBeanImpl);

						} else if (deviceType == 5) {//deviceType为5则为体温
							TemperatureBeanImpl ecgData = new TemperatureBeanImpl();
							ecgData.setTemperature((float) jsonObject.optDouble("temperature", 0));
							ecgData.setMeasure_time(System.currentTimeMillis());
							connectListener.onBleDataResponse(DataTypeEnum.DATA_TEMPERATURE, ecgData);
						} else if (deviceType == -1) {
							Log.e(TAG, "onBleDataErr:deviceType=" + deviceType);
							connectListener.onBleDataErr();
						} else if (deviceType == 7) {//体重数据：多个的组合
							// 获取体重
							int operationType = jsonObject.optInt("operationType", -1);
							// Other operationType values, including the -1 fallback for a missing
							// key, send nothing. The fat scale set below is the payload's bodyFat
							// plus one, so 0 becomes 1.
							if (operationType == 0 || operationType == 1 || operationType == 2) {

								//体重秤数据
								SlimmingBeanImpl ecgData = new SlimmingBeanImpl();

								//获取骨量
								ecgData.setBone_mass((float) jsonObject.optDouble("bone", 0.0));
								//脂肪率 ->内脏脂肪值
								ecgData.setFat_ratio((float) jsonObject.optDouble("inFat", 0.0));
								//体脂等级
								ecgData.setFat_scale(jsonObject.optInt("bodyFat", 0) + 1);
								//数据类型
								ecgData.setOperationType(operationType);
								//水分
								ecgData.setMoisture((float) jsonObject.optDouble("water", 0.0));
								// 体重，保留小数点后两位
								double weight = jsonObject.optDouble("weight", 0.0);
								// Locale.US fixes '.' as the decimal point, so parseDouble can
								// read the text back in any device locale. The pattern keeps two
								// places with DecimalFormat's default half-even rounding, so
								// 65.456 becomes "65.46" and then 65.46.
								DecimalFormat decimalFormat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
								weight = Double.parseDouble(decimalFormat.format(weight));
								ecgData.setWeight(weight);
								//肌肉率
								ecgData.setMuscle((float) jsonObject.optDouble("muscle", 0.0));
								//基础代谢
								ecgData.setMetabolism((float) jsonObject.optDouble("bmr", 0.0));
								//BMI
								ecgData.setBmi((float) jsonObject.optDouble("bmi", 0.0));
								//测量的时间
								ecgData.setMeasure_time(System.currentTimeMillis());
								connectListener.onBleDataResponse(DataTypeEnum.DATA_SLIMMING, ecgData);
							}
						} else if (deviceType == 8) {//呼吸数据
							HeartBeanImpl heartBeanImpl = new HeartBeanImpl();
							heartBeanImpl.setHeart_rate(jsonObject.optInt("HeartRate"));
							heartBeanImpl.setBreath_times(jsonObject.optInt("breath_times"));
							heartBeanImpl.setMeasure_time(System.currentTimeMillis());
							connectListener.onBleDataResponse(DataTypeEnum.DATA_HEART, heartBeanImpl);
						} else if (deviceType == 9) {//血氧数据
							// Marks that the buffer holds readings from this connection, so a
							// disconnect sends their average.
							measuring = true;
							SPO2BeanImpl spo2BeanImpl = new SPO2BeanImpl();
							int blood_oxygen = jsonObject.optInt("spO2");
							int heart_rate = jsonObject.optInt("heartRate");
							spo2BeanImpl.setBlood_oxygen(blood_oxygen);
							spo2BeanImpl.setHeart_rate(heart_rate);
							spo2BeanImpl.setMeasure_time(System.currentTimeMillis());
							impls.add(spo2BeanImpl);
							if (impls.size() > 10) {
								impls.remove(0);
							}
							connectListener.onBleDataResponse(DataTypeEnum.DATA_SPO2, spo2BeanImpl);

						} else if (deviceType == 10) {//尿检数据
							// Only the time is set; no field of the payload is read for this type.
							UrinalysisBeanImpl urinalysisBeanImpl = new UrinalysisBeanImpl();
							urinalysisBeanImpl.setMeasure_time(System.currentTimeMillis());
							connectListener.onBleDataResponse(DataTypeEnum.DATA_URINALYSIS, urinalysisBeanImpl);

						} else if (deviceType == 11) { //睡眠

							// 深睡时长
							int deepSleep = jsonObject.optInt("deepSleep", 0);
							//深睡占比
							int deep_percent = jsonObject.optInt("deep_percent", 0);
							// 浅睡时长
							int lightSleep = jsonObject.optInt("lightSleep", 0);
							//浅睡占比
							int light_percent = jsonObject.optInt("light_percent", 0);
							// 有效时长
							int effectDuration = jsonObject.optInt("effectDuration", 0);

							// 睡眠总时长
							int duration = jsonObject.optInt("duration", 0);
							//清醒时长
							int awake_duration = jsonObject.optInt("awake_duration", 0);
							//清醒占比
							int awake_percent = jsonObject.optInt("awake_percent", 0);
							//中睡时长
							int moderate_duration = jsonObject.optInt("moderate_duration", 0);
							//中睡占比
							int moderate_percent = jsonObject.optInt("moderate_percent", 0);
							//平均心率
							int avg_heart_rate = jsonObject.optInt("avg_heart_rate", 0);
							//平均呼吸
							int avg_breath = jsonObject.optInt("avg_breath", 0);
							//呼吸暂停次数
							int apnea_times = jsonObject.optInt("apnea_times", 0);
							//呼吸暂停时长
							int apnea_duration = jsonObject.optInt("apnea_duration", 0);
							//体动次数
							int movement_times = jsonObject.optInt("movement_times", 0);
							//睡眠开始的时间
							String start_at = jsonObject.optString("start_at");
							// 睡眠结束的时间
							String end_at = jsonObject.optString("end_at");
							//入睡时间
							start_at = TextUtils.isEmpty(start_at) ? "0" : start_at;
							// 起床时间
							end_at = TextUtils.isEmpty(end_at) ? "0" : end_at;

							// Empty start_at and end_at were replaced by "0" above, so the bean
							// never holds empty strings for them.
							SleepBeanProImpl sleepData = new SleepBeanProImpl();
							sleepData.setEffect_duration(effectDuration);
							sleepData.setDuration(duration);
							sleepData.setDeep_duration(deepSleep);
							sleepData.setDeep_percent(deep_percent);
							sleepData.setLight_duration(lightSleep);
							sleepData.setLight_percent(light_percent);
							sleepData.setStart_at(start_at);
							sleepData.setEnd_at(end_at);
							sleepData.setAwake_duration(awake_duration);//清醒时长
							sleepData.setAwake_percent(awake_percent);//清醒占比
							sleepData.setModerate_duration(moderate_duration);//中睡时长
							sleepData.setModerate_percent(moderate_percent);//中睡占比
							sleepData.setAvg_heart_rate(avg_heart_rate);//平均心率
							sleepData.setAvg_breath(avg_breath);//平均呼吸
							sleepData.setApnea_times(apnea_times);//呼吸暂停次数
							sleepData.setApnea_duration(apnea_duration);
							sleepData.setMovement_times(movement_times);

							sleepData.setDate_time(TimeUtils.getTime(System.currentTimeMillis() + "", "yyyy-MM-dd"));

							connectListener.onBleDataResponse(DataTypeEnum.DATA_SLEEP_PRO, sleepData);


						} else if (deviceType == 12) {//胎心数据
							FetalBeanImpl fetalBeanImpl = new FetalBeanImpl();
							fetalBeanImpl.setHeart_rate(jsonObject.optInt("fetal_hr"));
							fetalBeanImpl.setMeasure_time(System.currentTimeMillis());
							connectListener.onBleDataResponse(DataTypeEnum.DATA_FETAL_HR, fetalBeanImpl);

						} else if (deviceType == 13) {//ECG 心电图数据
							ECGBeanImpl jbt03ecgBeanImpl = new ECGBeanImpl();
							jbt03ecgBeanImpl.setAge(jsonObject.optInt("age"));//年龄
							jbt03ecgBeanImpl.setGender(jsonObject.optInt("gender"));//性别
							jbt03ecgBeanImpl.setHeight(jsonObject.optInt("height"));
							jbt03ecgBeanImpl.setWeight(jsonObject.optInt("weight"));
							jbt03ecgBeanImpl.setBegin_time(jsonObject.optLong("begin_time"));
							jbt03ecgBeanImpl.setEnd_time(jsonObject.optLong("end_time"));
							jbt03ecgBeanImpl.setAvg_hr(jsonObject.optInt("avg_hr"));
							//心电图图片地址
							jbt03ecgBeanImpl.setEcg_img_url(jsonObject.optString("ecg_img"));
							connectListener.onBleDataResponse(DataTypeEnum.DATA_ECG_DATA, jbt03ecgBeanImpl);

						}
					} catch (Exception e) {
						e.printStackTrace();
						// Also reached when a listener callback itself throws, so an error
						// callback can follow a data callback for the same payload.
						connectListener.onBleDataErr();
					}
					break;
				}
				case EVENT_DEVICE_MSG: {//设备消息返回
					if (connectListener != null) {
						// code must be present as an Integer, because the cast unboxes it; msg is
						// passed on with no type check.
						int code = (Integer) params.get("code");
						Object msg = params.get("msg");
						connectListener.onBleDeviceMsg(code, msg);
					}
					break;
				}
			}
		}
	}
}
