/*
 * Reads temperatures from a thermometer that notifies on characteristic FFE1 of service FFE0; only
 * notification is enabled, and the descriptor calls do nothing. parse turns each hex frame into
 * JSON with deviceType 5 and a one-decimal temperature. For frames that are not temperature frames
 * it repeats the last value.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jalvovio.core.lib.bluetooth.DataCallback;
import cn.jalvovio.core.lib.bluetooth.DeviceConfig;
import cn.jalvovio.core.lib.bluetooth.log.Logger;

public class ThermometerDevice3 extends BaseBluetoothDevice {

	private static final String SERVICE_UUID = "0000FFE0-0000-1000-8000-00805f9b34fb";
	private static final String CHARACTERISTIC_UUID = "0000FFE1-0000-1000-8000-00805f9b34fb";
	private String deviceName = "BLT_MODT";// 设备名

	private String macAddress = "";

	public ThermometerDevice3(Context context) {
		this(context, null);
	}

	public ThermometerDevice3(Context context, DeviceConfig deviceConfig) {
		super(context, deviceConfig);

		setDeviceName(deviceName);
		setDeviceMac(macAddress);
	}

	@Override
	public void onServicesDiscovered(DataCallback deviceCallback) {
		enableNotificationOfCharacteristic(deviceCallback);
	}

	@Override
	public void enableNotificationOfCharacteristic(DataCallback deviceCallback) {
		super.enableNotificationOfCharacteristic(deviceCallback, SERVICE_UUID,
				CHARACTERISTIC_UUID);
	}

	@Override
	public void enableNotificationOfDescriptor(DataCallback deviceCallback) {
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
	}

	@Override
	public void writeDataToDescriptor(DataCallback deviceCallback, byte[] datas) {
	}
	/**
	 * Starts as "0.00", so frames arriving before the first temperature frame report that
	 * two-decimal string.
	 */
	private String lastTemperature = "0.00";
	@Override
	public String parse(int type, String dataString) {
		JSONObject dataJson = new JSONObject();
		switch (type) {
		case 4:
			String[] stringArray = dataString.split(" ");
			
			try {
				dataJson.put("deviceType", 5);
				// A temperature frame has more than 5 tokens and "11" at index 2. When index 4 is
				// AA it also needs a seventh token, because the high byte then comes from index 6
				// instead of 5.
				if(stringArray.length>5&&stringArray[2].equals("11")
						&&(stringArray.length>6||!stringArray[4].toUpperCase().equals("AA"))){
					Logger.error(tag, " parse" + " ------ " + dataString);
					String value = stringArray[4];
					// The low byte is always index 4, and value = (high*256 + low) * 0.01. E.g. 6E
					// then 0E gives 14*256+110 = 3694, so 36.94, formatted as "36.9" with a dot in
					// any locale.
					float temperature = (Integer.parseInt(value.toUpperCase().equals("AA")?stringArray[6]:stringArray[5], 16) *256 + Integer.
							parseInt(value, 16)) * 0.01f;
					Logger.error(tag, " parse ------ temperature  " + temperature);
					String temString = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(temperature);
					dataJson.put("temperature", temString);
					lastTemperature = temString;
				}else{
					// 非温度帧时沿用上一次的温度
					dataJson.put("temperature", lastTemperature);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return dataJson.toString();
	}

}
