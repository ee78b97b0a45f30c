/*
 * Drives a Bluetooth LE meter that acts as a blood pressure meter (type 1) or a glucose meter
 * (type 2), writing to characteristic 1001 and listening on 1002 of service 1000.
 * onServicesDiscovered stores the callback, enables notifications and schedules a time sync two
 * seconds later via handler18. parse then turns each notified hex frame into int values. Frames
 * starting 0x55 may reset measureType from the device's query reply, trigger further time syncs
 * and yield JSON readings. measureType and bloodPressureResult carry state from one frame to the
 * next.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

/**
 * @description 奥邦血压计,血糖仪
 * 
 */
public class BiolandMeterDevice extends BaseBluetoothDevice {

	/**
	 * 血压仪类型
	 */
	public final static int TYPE_BPM = 1;

	/**
	 * 血压仪名字
	 */
	public final static String BPM_NAME = "Bioland-BPM";

	/**
	 * 血糖仪类型
	 */
	public final static int TYPE_BGM = 2;

	/**
	 * 血糖仪名字
	 */
	public final static String BGM_NAME = "Bioland-BGM";

	public static String characteristicUuid = "00001001-0000-1000-8000-00805f9b34fb";
	private static final String SERVICE_UUID = "00001000-0000-1000-8000-00805f9b34fb";
	private static final String NOTIFY_UUID = "00001002-0000-1000-8000-00805f9b34fb";
	private String macAddress;
	protected int measureType = 1;////血糖仪:2， 血压仪:1
	protected String deviceName = BPM_NAME;// 设备名
	private static final byte HEADER = 0x5A;//帧头
	private static final byte TIME_CMD = 0x05; //同步时间
	private static final byte FRAME_LEN = 11;
	/**
	 * Handler() binds to the looper of the thread that builds this object, so syncs requested from
	 * parse run there; only what 0 is acted on.
	 */
	private final Handler handler18 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 if(msg.what == 0) {
				sendTimeSync();//同步时间
			}
		}
	};
	private String glucoseResult;
	private String bloodPressureResult;
	private Time clock = null; 
	
	public BiolandMeterDevice(Context context) {
		this(context, null);
	}
	
	/**
	 * initDeviceInfo runs before setDeviceName so that a subclass override can choose measureType
	 * and deviceName first.
	 */
	public BiolandMeterDevice(Context context, DeviceConfig deviceConfig) {
		super(context, deviceConfig);
		initDeviceInfo();
		setDeviceName(deviceName);
		setDeviceMac(macAddress);
	}

	/**
	 * 初始化数据：血压仪与血糖仪的区别，生成血压仪或血糖仪
	 */
	public void initDeviceInfo(){
		measureType = TYPE_BPM;
		deviceName = BPM_NAME;
	};
	
	/**
	 * For type 1 builds "high,low,rate" from a little-endian short at bytes 8-9 plus bytes 10 and
	 * 11, e.g. 78 00 50 48 gives "120,80,72". For type 2 reads bytes 9-10 and passes them to
	 * formatGlucose. Any other type, or a type-1 frame of 8 or fewer values, gives null.
	 */
	private String parseMeasurement(int measureType, int[] data) {
		switch (measureType) {
			case TYPE_BPM:                                                  // 血压
			// 高压,低压,心率
				if( data.length > 8 ){
					String bpm = (int)readShort(data, 8) + "," + data[10] + "," + data[11];
					return bpm;
				}
				break;
			case TYPE_BGM:                                                  // 血糖
				// 血糖结果
				String betuer = readShort(data, 9) + "";
				return formatGlucose(betuer);
		}
		return null;
	}

	private String formatGlucose(String betuer) {
		// The raw value divided by 18, one decimal, half-up: 108 gives "6.0", 100 gives "5.6".
		double mmoroL = Double.parseDouble(betuer) / 18;
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setMinimumFractionDigits(1);
		format.setMaximumFractionDigits(1);
		return format.format(mmoroL);
	}

	// 按低字节在前读取两个字节
	private short readShort(int[] bytes, int shift) {
		String data1 = Integer.toHexString(bytes[shift + 1]);
		String data2 = Integer.toHexString(bytes[shift]);
		return (short) (((Integer.parseInt(data1, 16)) << 8) | ((Integer.parseInt(data2, 16)) & 0xff));
	}

	// 帧头、长度、命令、当前时间，第8字节为校验和
	private byte[] buildCommand(byte header, byte type,byte measureCmd) {
		byte[] dates = new byte[type];
		clock = new Time();
		clock.setToNow();
		dates[0] = header;
		dates[1] = type;
		dates[2] = measureCmd;
		dates[3] = (byte) (clock.year-2000);
		dates[4] = (byte) (clock.month+1);
		dates[5] = (byte) clock.monthDay;
		dates[6] = (byte) clock.hour;
		dates[7] = (byte) clock.minute;
		byte checksum = 0;
		// The loop covers indices 0 to 8 while index 8 is still zero, so the checksum is the byte
		// sum of indices 0 to 7, wrapping modulo 256.
		for (int i = 0; i < dates.length - 2; i++) {
			checksum += dates[i];
		}
		dates[8] =  checksum;
		dates[9] =  0x00;
		return dates;
	}
	
	private void sendTimeSync(){
		byte[] timeCmd = buildCommand(HEADER, FRAME_LEN, TIME_CMD);
		writeDataToCharacteristic(deviceCallback,timeCmd);
	}
	
	@Override
	public void onServicesDiscovered(DataCallback deviceCallback) {
		// Stored before the delayed message fires, because sendTimeSync writes through this field.
		this.deviceCallback = deviceCallback;
		Logger.error(tag,"发现服务回调");
		super.enableNotificationOfCharacteristic(deviceCallback, SERVICE_UUID, NOTIFY_UUID);
		handler18.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public void enableNotificationOfCharacteristic(DataCallback deviceCallback) {
		super.enableNotificationOfCharacteristic(deviceCallback, SERVICE_UUID,
				NOTIFY_UUID);
	}

	@Override
	public void enableNotificationOfDescriptor(DataCallback deviceCallback) {
	}

	@Override
	public void readDataFromCharacteristic(DataCallback deviceCallback) {
		super.readDataFromCharacteristic(deviceCallback, SERVICE_UUID, characteristicUuid);
	}

	@Override
	public void writeDataToCharacteristic(DataCallback deviceCallback, byte[] datas) {
		super.writeDataToCharacteristic(deviceCallback, SERVICE_UUID,
				characteristicUuid, datas);
	}

	@Override
	public void readDataFromDescriptor(DataCallback deviceCallback) {
	}

	@Override
	public void writeDataToDescriptor(DataCallback deviceCallback, byte[] datas) {
	}

	@Override
	public String parse(int type, String dataString) {
		JSONObject dataJson = new JSONObject();
		int data[] = null;
		switch (type) {
		case 4:
			String[] stringArray = dataString.split(" ");
			data = new int[stringArray.length];
			for (int i = 0; i < stringArray.length; i++) {
				data[i] = Integer.parseInt(stringArray[i], 16);
			}
			break;
		default:
			break;
		}
		if (data == null) {
			return null;
		}
		Logger.error(tag, "parse" + "------data=" + dataString);
		if(data[0]==0x55){
			//查询包
			if(data.length>=10&&data[1]==0x10&&data[2]==0x00){
				//查询包为设备回复的第一个包
				measureType = data[5];
				// The query reply overwrites measureType with byte 5, so the branches below follow
				// the device's own report rather than the subclass's choice; the reply is answered
				// with a time sync.
				handler18.sendEmptyMessage(0);
			}
			if(measureType == TYPE_BPM){
				//血压仪
				if(data.length==6&&data[1]==0x06){
					// Six-value frames with byte 1 equal to 6: byte 2 of 1 is answered with a time
					// sync and returns null, and byte 2 of 4 reports the stored reading.
					if(data[2]==0x01){
						//响应数据包
						handler18.sendEmptyMessage(0);
					}else if(data[2]==0x04){
						//结束数据包
						Log.e(tag,"我收到结束的包了:"+bloodPressureResult);
						if (bloodPressureResult == null) {
							return null;
						}
						String[] xuelv = bloodPressureResult.split(",");
						try {
							dataJson.put("deviceType", 3);//血压仪类型
							dataJson.put("gaoya", xuelv[0]);//高压
							dataJson.put("diya", xuelv[1]);//低压
							dataJson.put("xinlv", xuelv[2]);//心率
							return dataJson.toString();
						} catch (JSONException e) {
							return null;
						}
					}
				}else if(data.length>=13&&data[1]==15&&data[2]==3){
					//血压结果数据包
					bloodPressureResult = parseMeasurement(measureType, data);
					// The reading is kept for the end packet and also returned at once, so one
					// measurement can produce JSON twice.
					Log.e(tag,"血压结果值:"+bloodPressureResult);
					handler18.sendEmptyMessage(0);
					String[] xuelv = bloodPressureResult.split(",");
					try {
						dataJson.put("deviceType", 3);//血压仪类型
						dataJson.put("gaoya", xuelv[0]);//高压
						dataJson.put("diya", xuelv[1]);//低压
						dataJson.put("xinlv", xuelv[2]);//心率
						return dataJson.toString();
					} catch (JSONException e) {
						return null;
					}
				}
			}else if(measureType == TYPE_BGM){
				//血糖仪
				if(data[2]==0x03){
					//血糖数据包
					glucoseResult = parseMeasurement(measureType,data);
					// For type 2 only byte 2 is checked, with no length or byte-1 test; the value
					// from bytes 9-10 becomes glucoseValue under deviceType 4.
					Log.e(tag,"血糖结果值:"+glucoseResult);
					handler18.sendEmptyMessage(0);
					try {
						dataJson.put("deviceType", 4);//血糖仪类型
						dataJson.put("glucoseValue", glucoseResult);//血糖值
						return dataJson.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
}
