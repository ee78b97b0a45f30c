/*
 * Wraps a vendor band controller behind the BaseBleDevice contract, so the band is driven through
 * controller calls and not through raw GATT reads and writes. scanBluetooth gathers nearby devices
 * whose name contains "B3", and connectDevice connects by the stored MAC. After a successful
 * connect, getData runs once on a worker thread and pushes JSON messages to the last DataCallback
 * stored by any of the callback setters: sleep, then steps, then heart rate. The sleep totals and
 * start and end times live in fields that getData resets and fills during one pass.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.ConnectCallback;
import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.ScanCallback2;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.lakala.platform.LDSportRecordLKLDecorator;
import com.lakala.platform.device.entity.SportsRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.ldlklsdkcontroller.LDLKLBandControllerAdapter;
import com.landicorp.lklB3.BluetoothConnectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LakalaBandDevice extends BaseBleDevice {
	private final String tag = LakalaBandDevice.class.getSimpleName();
	private final BluetoothManager bluetoothManager;
	
	/**
	 * Kept so connectDevice can rebuild the controller from the application context after it was
	 * cleared.
	 */
	private Context context;
	private ConnectCallback connectListener;//连接接口
	private ScanCallback2 scanListener;//扫描接口
	private DataCallback dataCallback;

	private String deviceName = "LakalaB3";
	private String deviceMac = "";
	/**
	 * Written by connectDevice (2) and stopScanBluetooth (0) and not read in this class.
	 */
	private int connectState = 0;//0未连接，2正在连接
	private LDLKLBandControllerAdapter bandController;
	/**
	 * Bound to the main looper, so the scan timeout Runnable runs on the UI thread whichever
	 * thread started the scan.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Accumulators for historical sleep items. getData zeroes them first, the history loop adds to
	 * them, and the current-record step adds its own sums before the sleep JSON is built.
	 */
	private int deepSleepSeconds = 0;
	private int lightSleepSeconds = 0;
	private int awakeSeconds = 0;
	/**
	 * Millisecond timestamp strings produced by parseDateTime, or empty when not yet set or when
	 * parsing failed.
	 */
	private String startAt = "";
	private String endAt = "";

	public LakalaBandDevice(Context context) {
		this(context, null);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public LakalaBandDevice(final Context context, DeviceConfig deviceConfig) {
		super(context, deviceConfig);
		this.context = context;
		// Routing the defaults through the setters passes them to the base class as well as to the
		// local fields.
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
		//获取bluetoothManager
		bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

		bandController = new LDLKLBandControllerAdapter(context.getApplicationContext());
	}

	/**
	 * 将 yyyy-MM-dd HH:mm 格式的时间转换为毫秒时间戳字符串，解析失败返回空串
	 */
	private String parseDateTime(String time){

		String dtime = "";

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if(date != null){
			dtime = String.valueOf(date.getTime());
		}

		return dtime;
	}

	/**
	 * Each byte is masked to 0..255 before shifting, so {0x01, 0x02} gives 258 and {0xFF, 0xFF}
	 * gives 65535 rather than -1. Arrays longer than four bytes push early bytes past the int
	 * width, and an empty array gives 0.
	 */
	public int bytes2Int(byte[] res) {
		// 按大端字节序拼接为int
		int targets = 0;
		for (int i = 0; i < res.length; i++) {
			int offset = (res.length - 1 - i) * 8;
			int tmp =  (res[i] & 0x000000FF) << offset;
			targets = targets | tmp;
		}
		return targets;
	}

	/**
	 * The disconnect runs on a new thread, so this method returns before the controller has
	 * disconnected. The controller object is kept for a later connectDevice.
	 */
	@Override public void closeBluetoothGatt() {
		super.closeBluetoothGatt();
		if (null != bandController){
			//关闭连接
			new Thread(){
				@Override
				public void run() {
					super.run();
					bandController.disConnect();
				}
			}.start();
		}
	}

	@Override public void connectDevice(final ConnectCallback connectListener, ScanCallback2 scanListener, Activity activity,
	   View rootView) {
		this.connectListener = connectListener;
		this.scanListener = scanListener;
		this.connectState = 2;

		try {
			if (null == bandController){
				bandController = new LDLKLBandControllerAdapter(context.getApplicationContext());
			}

			HashMap<String, String> connectParams = new HashMap<String, String>();
			// The controller is told which band to join only through this "btaddr" entry, so
			// setDevice or setDeviceMac must be called before connecting.
			connectParams.put("btaddr", deviceMac);
			//设置设备参数
			bandController.setConnectParams(connectParams);

			//蓝牙连接
			bandController.connectBLEBlueTooth(new BluetoothConnectListener() {
				@Override
				public void isConnected(boolean isConnect, int code) {
					if (isConnect){
						//连接成功
						Logger.e(tag,"蓝牙连接成功,code:" + code);
						// Success callbacks fire only when isConnect is true and code is 1. Other
						// codes with isConnect true are logged and nothing else happens.
						if (code == 1){
							if (null != connectListener){
								connectListener.onConnectSuccess(null,2);
								connectListener.onServicesDiscovered(null,3);
							}

							//同步一次数据
							new Thread(new Runnable() {
								@Override
								public void run() {
									getData();
								}
							}).start();
						}
					} else {
						//连接失败
						Logger.e(tag, "蓝牙连接失败,code:" + code);
						if (null != connectListener){
							connectListener.onConnectFailure(null);
						}
					}
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * This setter, like the other read, write and notification overrides, only stores the callback
	 * that getData reports through, and the latest call wins.
	 */
	@Override public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
		this.dataCallback = dataCallback;
	}

	@Override public void enableNotificationOfDescriptor(DataCallback dataCallback) {
		this.dataCallback = dataCallback;
	}

	/**
	 * Pads month and day to two digits, so year, 3, 9 yields year + "-03-09". Values below 10 only
	 * are padded.
	 */
	public String formatDateYMD(int year, int month, int day) {
		return year + (month<=9?"-0" : "-") + month + (day<=9?"-0" : "-") + day;
	}

	public int getCalorie(int sex, int height,int weigh,int age,int step,int runStep){
		int targets = 0;

		// Returns 0 when there is no controller.
		if (null != bandController){
			targets = bandController.getCalorie(sex,height,weigh,age,step,runStep);
		}

		return targets;
	}

	/**
	 * Reports through dataCallback.onParseCallback with deviceType 2 for sleep, 1 for steps and 8
	 * for heart rate. Sleep and steps share one try block, so an exception while reading sleep
	 * also skips the step message. Heart rate has its own try block and is still attempted.
	 */
	public void getData(){
		if (null == bandController){
			return;
		}

		String data = "";

		deepSleepSeconds = 0;
		lightSleepSeconds = 0;
		awakeSeconds = 0;
		startAt = "";
		endAt = "";

		try {
			// The tag list is read as big-endian 2-byte values, and an odd trailing byte is
			// dropped by the integer division.
			byte[] bytesTemp = bandController.effectiveSleepTaglist();
			List<Integer> list = new ArrayList<Integer>();

			//实例化byte
			byte[] bytes = new byte[2];
			if (null != bytesTemp){
				for (int i = 0; i < bytesTemp.length / 2; i++) {
					System.arraycopy(bytesTemp, i * 2, bytes, 0, bytes.length);
					list.add(bytes2Int(bytes));
				}
			}

			//处理历史睡眠
			for (int i = 0; i < list.size(); i++){
				int sleepTag = list.get(i);
				LDSleepRecord sleepRecord = bandController.getHistorySleepRecord(sleepTag);

				if (null == sleepRecord || null == sleepRecord.getSleepRecordItems()){
					continue;
				}

				Calendar calendar = Calendar.getInstance();
				// Lowering DAY_OF_MONTH by one on a lenient Calendar rolls into the previous month
				// or year when needed. The comparison below therefore targets yesterday's date.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);//0-11
				int day = calendar.get(Calendar.DAY_OF_MONTH);//1-31
				Logger.e(tag,"month1==========" + month);
				if(month == 12){
					month = 0;
				}else {
					// Converts Calendar's 0-based month to the 1-based month compared against the
					// record.
					month++;//1-12
				}

				// Only month and day are matched, so a record from the same date in another year
				// would also be counted.
				if (sleepRecord.getMonth() == month
						&& sleepRecord.getDayOfMonth() == day) {
					List<LDSleepRecord.LDSleepRecordItem> recordItems = sleepRecord
							.getSleepRecordItems();
					for (int j = 0; j < recordItems.size(); j++) {
						byte startHour = recordItems.get(j).getStartHour();

						// Items starting before 20:00 are skipped in historical records. The night
						// is taken to begin in the evening of the previous day.
						if (startHour < 20){
							continue;
						}

						byte startMin = recordItems.get(j).getStartMinute();

						// startAt is cleared at the start of each getData call and set once, from
						// the first item that does not start at 00:00. Later items leave it
						// unchanged.
						if (TextUtils.isEmpty(startAt)){
							if (startMin == 0 && startHour == 0){

							} else {
							    startAt = parseDateTime(year  + "-" + month + "-" + day + " " + startHour+":"+startMin);
							}
						}

						byte finisHour =recordItems.get(j).getEndHour();
						byte finishMin =  recordItems.get(j).getEndMinute();

						// Overwritten for every counted item, so endAt ends up as the last counted
						// item's end time. It is stamped with yesterday's date even when the hour
						// is past midnight.
						endAt = parseDateTime(year + "-" + month + "-" + day + " " + finisHour+":"+finishMin);

						// An item that ends past midnight ends on the next day.
						if (finisHour < startHour) {
							// Worked case: 23:30 to 01:15 becomes hour 25, giving (25-23)*3600 +
							// (15-30)*60 = 6300 seconds. The byte compound assignment keeps the
							// sum in range here.
							finisHour += 24;
						}
						LDSleepRecord.LDSleepStatus sleepstatus = recordItems.get(j)
								.getSleepStatus();
						switch (sleepstatus) {
							case SLEEP_STATUS_DEEP:
								deepSleepSeconds += (finisHour - startHour)*60*60;
								deepSleepSeconds += (finishMin - startMin)*60;
								break;
							case SLEEP_STATUS_START:
							case SLEEP_STATUS_LIGHT:
								lightSleepSeconds += (finisHour - startHour)*60*60;
								lightSleepSeconds += (finishMin - startMin)*60;
								break;
							case SLEEP_STATUS_TAKE_OFF:
							// Take-off and end markers add nothing to any total. Every status not
							// named above counts as awake time.
							case SLEEP_STATUS_END:
								break;
							default:
								awakeSeconds += (finisHour - startHour)*60*60;
								awakeSeconds += (finishMin - startMin)*60;
								break;
						}
					}
				}
			}

			//读取当前睡眠
			LDSleepRecord sleepRecord = bandController.getCurrentSleepRecord();

			if (null != sleepRecord && null != sleepRecord.getSleepRecordItems()){
				Calendar calendar = Calendar.getInstance();
				// The current record is stamped with today's date, unlike the history loop.
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);//0-11
				int day = calendar.get(Calendar.DAY_OF_MONTH);//1-31
				List<LDSleepRecord.LDSleepRecordItem> recordItems = sleepRecord.getSleepRecordItems();

				int deepUsed = 0;
				int lightUsed = 0;
				int awakeUsed = 0;

				if(month == 12){
					month = 0;
				}else{
					month++;
				}

				for (int i = 0; i < recordItems.size(); i++) {
					byte startHour = recordItems.get(i).getStartHour();
					byte startMin = recordItems.get(i).getStartMinute();
					byte finisHour1 = recordItems.get(i).getEndHour();
					byte finishMin = recordItems.get(i).getEndMinute();

					if (TextUtils.isEmpty(startAt)){
						if (startMin == 0 && startHour == 0){

						} else {
							startAt = parseDateTime(year  + "-" + month + "-" + day + " " + startHour+":"+startMin);
						}
					}

					String sleepTime1 = year  + "-" + month + "-" + day + " " + finisHour1+":"+finishMin;

					// An end of exactly 00:00 or 24:00 leaves endAt at its earlier value, so a
					// trailing midnight item does not replace a real end time.
					if ((finisHour1 == 0 || finisHour1 == 24) && finishMin == 0){

					} else {
						endAt = parseDateTime(sleepTime1);
					}


					// An item that ends past midnight ends on the next day.
					if (finisHour1 < startHour) {
						finisHour1 += 24;
					}
					LDSleepRecord.LDSleepStatus sleepstatus = recordItems.get(i).getSleepStatus();
					switch (sleepstatus) {
						case SLEEP_STATUS_DEEP:
							deepUsed += (finisHour1 - startHour)*60*60;
							deepUsed += (finishMin - startMin)*60;
							break;
						case SLEEP_STATUS_START:
						case SLEEP_STATUS_LIGHT:
							lightUsed += (finisHour1 - startHour)*60*60;
							lightUsed += (finishMin - startMin)*60;
							break;
						case SLEEP_STATUS_TAKE_OFF:
						case SLEEP_STATUS_END:
							break;
						default:
							awakeUsed += (finisHour1 - startHour)*60*60;
							awakeUsed += (finishMin - startMin)*60;
							break;
					}
				}


				// Emitted only when a current record with items exists. If it is absent, the
				// historical totals gathered above are not reported.
				JSONObject object = new JSONObject();
				object.put("deviceType", 2);

				// Each total is the historical sum held in the fields plus this record's sum. The
				// fields are reset at the start of each getData call.
				object.put("deepSleep",(deepSleepSeconds + deepUsed));//深睡 秒数
				object.put("lightSleep", (lightSleepSeconds + lightUsed));//浅睡 秒数
				// Effective sleep is deep plus light. Duration also adds awake time, and the same
				// awake total is reported again under "takeOff".
				object.put("effectDuration",(deepSleepSeconds + deepUsed + lightSleepSeconds + lightUsed));//有效睡眠 秒数
				object.put("duration", (deepSleepSeconds + deepUsed + lightSleepSeconds + lightUsed + awakeSeconds + awakeUsed));//全部 秒数
				object.put("takeOff", (awakeSeconds + awakeUsed));//醒睡或清醒 秒数

				object.put("start_at", startAt);
				object.put("end_at", endAt);

				data = object.toString();

				if (null != dataCallback){
					dataCallback.onParseCallback(0, data,true);
				}
			}

			LDSportRecord sportRecord = bandController.getCurrentSportRecord();

			if (sportRecord != null
					&& sportRecord.getSportRecordItems() != null) {
				// The decorator turns the raw record into hourly items using the band's step size.
				LDSportRecordLKLDecorator recordDecorator = new LDSportRecordLKLDecorator(sportRecord, bandController.getStepSize());
				String currentDate = formatDateYMD(sportRecord.getYear(), sportRecord.getMonth(), sportRecord.getDayOfMonth());

				List<SportsRecord.SportsRecordHourItem> recordItems = recordDecorator.getRecord();
				int step = 0;
				int stepRun = 0;
				int stepWalk = 0;
				int distance = 0;
				int calorie = 0;

				if(recordItems != null){
					for (int i = 0; i < recordItems.size(); i++) {
						SportsRecord.SportsRecordHourItem Item = recordItems.get(i);

						stepRun += Item.getRunCount();
						stepWalk += Item.getWalkCount();
						// Steps are summed across hours, while distance and calorie keep the last
						// hour's value.
						distance = Item.getDistance();
						calorie = Item.getCalorie();
					}
				}

				// userData supplies the profile. The hourly calorie value gathered above is not
				// what gets reported. A null controller yields 0 here.
				int userCalorie = getCalorie(userData.getSex(), userData.getHeight(), userData.getWeight(), userData.getAge(), stepRun, stepWalk);

				step = stepRun + stepWalk;

				JSONObject object = new JSONObject();
				object.put("deviceType", 1);
				object.put("step", step);
				object.put("calorie", userCalorie);
				object.put("dist",distance);
				object.put("startMinutes", currentDate);
				data = object.toString();
				if (null != dataCallback){
					dataCallback.onParseCallback(0, data,true);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		try {
			// Read even after an exception in the sleep or step stage, since it is in its own try
			// block.
			int isoCaiji = bandController.getHeartRate();

			Logger.e(tag, "测试心率返回  "+isoCaiji);

			JSONObject object = new JSONObject();
			object.put("deviceType", 8);
			object.put("HeartRate", isoCaiji);

			data = object.toString();
			if (null != dataCallback){
				dataCallback.onParseCallback(0, data,true);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override public void onServicesDiscovered(  DataCallback dataCallback) {
		this.dataCallback = dataCallback;
	}

	/**
	 * Returns null for every input, because data reaches callers as JSON through getData.
	 */
	@Override public String parse(final int type, String data) {
		return null;
	}

	@Override public void readDataFromCharacteristic(DataCallback dataCallback) {
		this.dataCallback = dataCallback;
	}

	@Override public void readDataFromDescriptor(DataCallback dataCallback) {
		this.dataCallback =dataCallback;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) @Override public void scanBluetooth(final ScanCallback2 scanListener, long timeout) {
		this.scanListener = scanListener;
		// Clears earlier results so each scan reports only devices seen during this window.
		scanResults.clear();

		final BluetoothAdapter bluetoothAdapter = this.bluetoothManager.getAdapter();
		final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override public void onLeScan(BluetoothDevice device, int rssi,
			   byte[] scanRecord) {
				Log.e(tag, "onSearchOneDevice," + "name:" + device.getName() + " mac:" + device.getAddress());
				// Unnamed devices and names without "B3" are ignored.
				if (null != device.getName()
				   && device.getName().contains("B3")) {
					String name = device.getName();
					String mac = device.getAddress();
					HashMap<String, Object> macMap = new HashMap<>();
					// No BluetoothDevice object is kept, only the name and the MAC.
					macMap.put("device",null);
					macMap.put("name",name);
					macMap.put("mac",mac);
					// Keyed by "name:mac", so repeated advertisements from one device are stored
					// once.
					if (!scanResults.containsKey(name+":"+mac)){
						scanResults.put(name+":"+mac, macMap);
					}
				}
			}
		};
		//开始扫描
		bluetoothAdapter.startLeScan(leScanCallback);
		// After timeout milliseconds the scan stops and the whole map is delivered in a single
		// call. There are no per-device callbacks.
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				//停止扫描
				bluetoothAdapter.stopLeScan(leScanCallback);
				if (null != scanListener) {
					scanListener.onScanResult(scanResults);
				}
			}
		}, timeout);
	}

	@Override public void setDevice(String deviceName, String deviceMac) {
		// The base setDevice runs first, then the overridden setters update the base class again
		// and the local copies that connectDevice reads.
		super.setDevice(deviceName, deviceMac);
		Logger.e(tag, "deviceName   "+deviceName);
		Logger.e(tag,"deviceMac  "+deviceMac);
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
	}

	@Override public void setDeviceMac(String deviceMac) {
		super.setDeviceMac(deviceMac);
		this.deviceMac = deviceMac;
	}

	@Override public void setDeviceName(String deviceName) {
		super.setDeviceName(deviceName);
		this.deviceName = deviceName;
	}

	/**
	 * Only resets connectState. It does not stop a scan started by scanBluetooth, which still runs
	 * until its timeout.
	 */
	@Override public void stopScanBluetooth() {
		connectState = 0;
		Logger.e(tag,"stopScanBluetooth 1 ");
	}

	@Override public void writeDataToCharacteristic(DataCallback dataCallback, byte[] value) {
		this.dataCallback = dataCallback;
	}

	@Override
	public void writeDataToDescriptor(DataCallback dataCallback, byte[] value) {
		this.dataCallback = dataCallback;
	}
}
