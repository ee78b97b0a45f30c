/*
 * Reuses BiolandMeterDevice unchanged, except that initDeviceInfo, run by the parent constructor,
 * selects type 2 and the glucose meter name.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.DeviceConfig;

public class GlucoseMeterDevice  extends BiolandMeterDevice{
	
	public GlucoseMeterDevice(Context context){
		super(context);
	}
	
	public GlucoseMeterDevice(Context context, DeviceConfig deviceConfig) {
		super(context, deviceConfig);
	}

	@Override
	public void initDeviceInfo() {
		measureType = TYPE_BGM;
		deviceName = BGM_NAME;
	};
}
