/*
 * Reads a Yuwell glucose meter over standard GATT. It fixes the Bluetooth SIG glucose service,
 * glucose measurement characteristic and client configuration descriptor UUIDs, and passes them to
 * the base class's generic notify, read and write helpers. parse turns a thirteen-token,
 * space-separated hex notification of type 4 into a JSON glucose value.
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

/**
 * 鱼跃血糖仪
 */
public class GlucoseDevice2 extends BaseBleDevice {

	private String deviceName = "Yuwell Glucose";
	private String deviceMac = "";

	public GlucoseDevice2(Context context) {
		this(context, null);
	}

	public GlucoseDevice2(Context context, DeviceConfig config) {
		super(context, config);
		setDeviceName(deviceName);
		setDeviceMac(deviceMac);
	}
	/**
	 * Takes tokens 2 and 1 as a little-endian 16-bit hex value scaled by 0.005. Example: "00 10
	 * 27" gives "2710" = 10000, times 0.005 = 50.0, formatted "50.0". Null input yields "0.0".
	 */
	private String formatGlucose(String value) {
		if (value != null) {
			String[] str = value.split(" ");
			String p1 = str[2];
			String p2 = str[1];
			String tmp = p1 + p2;
			String t = "";
			long l = Long.parseLong(tmp, 16);
			float ll = l * 0.005F;
			t = new DecimalFormat("###.0", DecimalFormatSymbols.getInstance(Locale.US)).format(ll);
			return t + "";
		}
		return "0.0";
	}
	/*
	 * UUID
	 */
	private static final String GLUCOSE_SERVICE_UUID = "00001808-0000-1000-8000-00805f9b34fb";
	private static final String GLUCOSE_MEASUREMENT_UUID = "00002A18-0000-1000-8000-00805f9b34fb";
	private static final String CCC_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Enables notifications for the glucose measurement characteristic.
	 */
	@Override
	public void enableNotificationOfCharacteristic(DataCallback dataCallback) {
		Logger.error(tag, "enableNotificationOfCharacteristic ------------- ");
		super.enableNotificationOfCharacteristic(dataCallback,
				GLUCOSE_SERVICE_UUID, GLUCOSE_MEASUREMENT_UUID);
	}

	/**
	 * Enables notification through the CCC descriptor of the glucose
	 * measurement characteristic.
	 */
	@Override
	public void enableNotificationOfDescriptor(final DataCallback dataCallback) {
		super.enableNotificationOfDescriptor(dataCallback,
				GLUCOSE_SERVICE_UUID, GLUCOSE_MEASUREMENT_UUID,
				CCC_DESCRIPTOR_UUID);
	}

	/**
	 * Enables the glucose measurement notifications once the services are known.
	 * 
	 * @param dataCallback
	 */
	@Override
	public void onServicesDiscovered(DataCallback dataCallback) {
		enableNotificationOfCharacteristic(dataCallback);
		// The characteristic is enabled before the descriptor step for the same measurement
		// characteristic.
		enableNotificationOfDescriptor(dataCallback);
	}

	/**
	 * 解析数据
	 * @param sType
	 * @param stringExtra
	 */
	@Override
	public String parse(int sType, String stringExtra) {
		Logger.error(tag, "UUID_TYPE==" + sType + " 鱼跃血糖仪 数据解析 " + stringExtra);
		JSONObject jb = new JSONObject();
		switch (sType) {
		case 4:
			double glucoseValue = 0.0;
			String[] array = stringExtra.split(" ");
			// Any other token count leaves glucoseValue at 0.0, and that value is still reported.
			if(array != null && array.length == 13){
				// Tokens must be two-digit hex: high's first digit is the exponent nibble and its
				// second digit is the mantissa's top nibble.
				String high = array[11];
				String low = array[10];
				// The exponent is the nibble minus 16. Example: high "B0" gives -(16 - 11) = -5.
				int per = -(16 - Integer.parseInt(high.substring(0,1), 16));
				Logger.error("test", "test per=="+per);
				// Mantissa is twelve bits: high "B0" and low "64" give "064" = 100. The value is
				// then 100 × 10^-5 × 1000 = 1.0.
				int baseValue = Integer.parseInt(high.substring(1,2) + low, 16);
				Logger.error("test", "test baseValue=="+baseValue);
				double tmp = Math.pow(10,per);
				glucoseValue = (double) baseValue * tmp *1000;
				Logger.error("test", "test value=="+glucoseValue);
			}		
			Logger.error(tag, " 鱼跃血糖仪 血糖值 " + glucoseValue);
			try {
				jb.put("deviceType", 4);
				jb.put("glucoseValue", glucoseValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			break;
		default:
			break;
		}
		// Types other than 4 return an empty JSON object, "{}".
		return jb.toString();
	}

	/**
	 * Attempts to read the glucose measurement characteristic
	 */
	@Override
	public void readDataFromCharacteristic(DataCallback dataCallback) {
		super.readDataFromCharacteristic(dataCallback,
				GLUCOSE_SERVICE_UUID, GLUCOSE_MEASUREMENT_UUID);
	}

	/**
	 * Attempts to read the descriptor
	 */
	@Override
	public void readDataFromDescriptor(DataCallback dataCallback) {
		super.readDataFromDescriptor(dataCallback,
				GLUCOSE_SERVICE_UUID, GLUCOSE_MEASUREMENT_UUID,
				CCC_DESCRIPTOR_UUID);
	}

	@Override
	public void writeDataToCharacteristic(DataCallback dataCallback,
			byte[] datas) {
		super.writeDataToCharacteristic(dataCallback,
				GLUCOSE_SERVICE_UUID, GLUCOSE_MEASUREMENT_UUID,datas);		
	}

	@Override
	public void writeDataToDescriptor(DataCallback dataCallback, byte[] data) {		
		super.writeDataToDescriptor(dataCallback,
				GLUCOSE_SERVICE_UUID,GLUCOSE_MEASUREMENT_UUID,CCC_DESCRIPTOR_UUID,data);
	}
}
