/*
 * Reads SpO2 and pulse rate from an oximeter that streams its frames as notifications.
 * onServicesDiscovered enables notification on the characteristic and then on its descriptor.
 * parse keeps a running byte count across chunks in frameCount, starting again at each chunk that
 * opens with AA 4C 41. While receiving is set and the total is 21 to 40 bytes, it takes one
 * reading and clears receiving.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import org.json.JSONObject;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

/**
 * Oximeter on the same FFE0/FFE1 service as ThermometerDevice3. Its descriptor is the client
 * characteristic configuration descriptor of FFE1.
 */
public class OximeterDevice extends BaseBluetoothDevice {

	private static final String SERVICE_UUID = "0000FFE0-0000-1000-8000-00805f9b34fb";
	private static final String CHARACTERISTIC_UUID = "0000FFE1-0000-1000-8000-00805f9b34fb";
	private static final String DISCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
	
	private String deviceName = "BLT";// 设备名

	private String macAddress = "";
	
	/**
	 * Running byte total since the last chunk opening AA 4C 41, which sets it to that chunk's own
	 * length.
	 */
	private int frameCount = 0;
	
	private boolean receiving = false;

	public OximeterDevice(Context context) {
		this(context, null);
	}

	public OximeterDevice(Context context, DeviceConfig deviceConfig) {
		super(context, deviceConfig);

		setDeviceName(deviceName);
		setDeviceMac(macAddress);
		frameCount = 0;
	}

	/** 
	 * 转换十六进制编码为字节序列 
	 *  
	 * @param s
	 *            待转换的十六进制字符串 
	 * @return byte[] 字节序列  
	 */
	public byte[] StringToByteArray(String s) {
		
		String values[] = s.split(" ");
		int tmpLen = values.length;
		
		byte[] bytes = new byte[tmpLen];
		for (int i = 0; i < tmpLen; i++) {
			bytes[i] = (byte) Integer.parseInt(values[i], 16);
			Logger.error(tag, "StringToByteArray　" + i + "  " + bytes[i]);
		}
		return bytes;
	}
	
	@Override
	public void onServicesDiscovered(DataCallback deviceCallback) {		
		// Characteristic notification is enabled before the descriptor is written.
		enableNotificationOfCharacteristic(deviceCallback);
		enableNotificationOfDescriptor(deviceCallback);
	}

	@Override
	public void enableNotificationOfCharacteristic(DataCallback deviceCallback) {
		Logger.error(tag, "enableNotificationOfCharacteristic ------------- ");
		super.enableNotificationOfCharacteristic(deviceCallback, SERVICE_UUID,
				CHARACTERISTIC_UUID);
	}

	@Override
	public void enableNotificationOfDescriptor(DataCallback deviceCallback) {
		super.enableNotificationOfDescriptor(deviceCallback, SERVICE_UUID,
				CHARACTERISTIC_UUID, DISCRIPTOR_UUID);
	}

	@Override
	public void readDataFromCharacteristic(DataCallback deviceCallback) {
		super.readDataFromCharacteristic(deviceCallback, SERVICE_UUID, CHARACTERISTIC_UUID);
	}

	@Override
	public void writeDataToCharacteristic(DataCallback deviceCallback, byte[] datas) {
		super.writeDataToCharacteristic(deviceCallback, SERVICE_UUID,
				CHARACTERISTIC_UUID, datas);
	}

	@Override
	public void readDataFromDescriptor(DataCallback deviceCallback) {
		super.readDataFromDescriptor(deviceCallback, SERVICE_UUID, CHARACTERISTIC_UUID,
				DISCRIPTOR_UUID);
	}

	@Override
	public void writeDataToDescriptor(DataCallback deviceCallback, byte[] datas) {
		super.writeDataToDescriptor(deviceCallback, SERVICE_UUID,
				CHARACTERISTIC_UUID, DISCRIPTOR_UUID, datas);
	}

	@Override
	public String parse(int type, String dataString) {
		Logger.error(tag, "UUID_TYPE==" + type + " 数据解析 " + dataString);
		JSONObject dataJson = new JSONObject();
		int data[];
		switch (type) {
		case 4:
			String[] stringArray = dataString.split(" ");
			data = new int[stringArray.length];
			for (int i = 0; i < stringArray.length; i++) {
				data[i] = Integer.parseInt(stringArray[i], 16);
			}
			Logger.error(tag, "parse" + "------data=" + dataString + "  size ===="+data.length);
			
			// 以 AA 4C 41 开头的帧开始新一轮接收
			if(data.length >= 3 && data[0] == 0xaa && data[1] == 0x4c && data[2] == 0x41){
				frameCount = data.length;
				receiving = true;
			}else{
				frameCount += data.length;
			}
			
			// E.g. a 24-byte chunk opening AA 4C 41 sets the total to 24 and is read at once. A
			// 20-byte opener waits, and the next 20-byte chunk brings the total to 40 and is the
			// one read. Indices 16 and 17 come from the current chunk only.
			if(receiving && frameCount>20 && frameCount <= 40){
				try {
					// 第16、17字节分别为血氧饱和度和脉率
					int SpO2 = data[16];
					
					Logger.error(tag, "parse" + "------spO2=" + SpO2);
					
					int PR = data[17];
					
					Logger.error(tag, "parse" + "------heartRate=" + PR );

					receiving = false;
					
					// An SpO2 of 127 or a rate of 0xff returns an empty object "{}" with no
					// readings.
					if(SpO2 == 127 || PR == 0xff){
						return dataJson.toString();
					}
					
					dataJson.put("deviceType", 9);
					dataJson.put("spO2", SpO2);
					dataJson.put("heartRate", PR);
					
					return dataJson.toString();
					
				} catch (Exception e) {
					// A chunk shorter than 18 values throws before receiving is cleared, so the
					// next chunk is tried against the same running total; this call returns "{}".
					e.printStackTrace();
				}
				
			}
			
			break;
		default:
			break;
		}
		// Every path without a reading returns "{}", never null.
		return dataJson.toString();
	}

}
