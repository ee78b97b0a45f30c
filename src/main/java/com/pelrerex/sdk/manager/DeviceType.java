/*
 * Lists device kinds, each with a short type code and a material value, and maps codes back to
 * constants. getDeviceType(String) splits a code that DeviceCodeUtil accepts into type and
 * material, then delegates to the (short, int) lookup. That lookup returns the first constant
 * whose type matches and whose material MaterialUtil accepts. The lookup writes the material into
 * the shared enum constant, so the new value is visible to every holder of that constant. The
 * static is-methods group constants into families.
 */
package com.pelrerex.sdk.manager;

import com.pelrerex.sdk.util.DeviceCodeUtil;

public enum DeviceType {
	DEVICE_TYPE_PHONE(-1, 0),
	DEVICE_TYPE_Z2(9, 0),
	DEVICE_TYPE_Z3(4, 0),
	DEVICE_TYPE_PILLOW(3, 0),
	DEVICE_TYPE_Z4(22, 4),
	DEVICE_TYPE_Z4_TWB(26, 0),
	DEVICE_TYPE_Z4_TWP(27, 0),
	DEVICE_TYPE_SLEEPDOT(10, 0),
	DEVICE_TYPE_SLEEPDOT_502(16, 0),
	DEVICE_TYPE_SLEEPDOT_502T(17, 0),
	DEVICE_TYPE_NOX1(2, 0),
	DEVICE_TYPE_NOX_2B(11, 0),
	DEVICE_TYPE_NOX_2W(12, 0),
	DEVICE_TYPE_NOX_SAW(23, 0),
	DEVICE_TYPE_NOX_SAB(24, 0);
	
	private short deviceType;
	private int material;
	
	private  DeviceType(int deviceType, int material) {
		// The int is narrowed to short; all declared codes fit.
		this.deviceType =(short) deviceType;
		this.material = material;
	}
	
	public static DeviceType getDeviceType(String deviceCode) {
		DeviceType type = null;
		// Returns null when validation fails. If a code like "22-4" passes, it splits into type 22
		// and material 4, and the lookup resolves these against DEVICE_TYPE_Z4.
		boolean result = DeviceCodeUtil.checkDeviceCode(deviceCode);
		if(result) {
			String[] st = deviceCode.split("-");
			short dt =  Short.valueOf(st[0]).shortValue();
			int dm = Integer.valueOf(st[1]);
			type = getDeviceType(dt, dm);
		}
		return type;
	}
	
	public static DeviceType getDeviceType(short deviceType) {
		// Looks up with material 0.
		return getDeviceType(deviceType, 0);
	}
	
	public static DeviceType getDeviceType(short deviceType, int material) {
		DeviceType type = null;
		DeviceType[] dtype = values();
		for(DeviceType t : dtype) {
			if(t.getType() == deviceType) {
				// The check receives the requested type and material, not the constant's declared
				// material.
				boolean result = MaterialUtil.checkDeviceMaterial(deviceType, material);
				//检查素材
				if(result) {
					// Overwrites the singleton's material, so DEVICE_TYPE_Z4, declared with 4,
					// keeps whatever material was last accepted.
					t.setMaterial(material);
					type = t;
					break;
				}				
			}
		}
		// Null when no constant matches both type and material.
		return type;
	}
	
	/**
	 * Covers the same families as isMonitorDevice.
	 */
	public static boolean isBleDevice(DeviceType deviceType) {
		if(isReston(deviceType) 
				|| isPillow(deviceType)
				|| isSleepDot(deviceType))
			return true;
		
		return false;
	}
	
	/**
	 * Same as isMonitorDevice but without the sleep dot types.
	 */
	public static boolean isHeartBreathDevice(DeviceType deviceType) {
		if(isReston(deviceType)
				|| isPillow(deviceType))
			return true;
		
		return false;
	}
	
	public static boolean isMonitorDevice(DeviceType deviceType) {
		if(isReston(deviceType)
				|| isPillow(deviceType)
				|| isSleepDot(deviceType))
			return true;
		
		return false;
	}
	
	
	public static boolean isNox1(DeviceType deviceType) {
		return deviceType == DeviceType.DEVICE_TYPE_NOX1;
	}
	
	public static boolean isNox2B(DeviceType deviceType) {
		return deviceType == DeviceType.DEVICE_TYPE_NOX_2B;
	}
	
	public static boolean isNox2W(DeviceType deviceType) {
		return deviceType == DeviceType.DEVICE_TYPE_NOX_2W;
	}
	
	public static boolean isNox2(DeviceType deviceType) {
		return isNox2B(deviceType) || isNox2W(deviceType);
	}

	public static boolean isNoxSAB(DeviceType deviceType) {
		return deviceType == DeviceType.DEVICE_TYPE_NOX_SAB;
	}

	public static boolean isNoxSAW(DeviceType deviceType) {
		return deviceType == DeviceType.DEVICE_TYPE_NOX_SAW;
	}

	public static boolean isNoxSA(DeviceType deviceType) {
		return isNoxSAB(deviceType) || isNoxSAW(deviceType);
	}
	
	public static boolean isPillow(DeviceType deviceType) {
		return deviceType == DeviceType.DEVICE_TYPE_PILLOW;
	}
	
	public static boolean isSleepDot(DeviceType deviceType) {
		return deviceType == DeviceType.DEVICE_TYPE_SLEEPDOT 
				|| deviceType == DeviceType.DEVICE_TYPE_SLEEPDOT_502
				|| deviceType == DeviceType.DEVICE_TYPE_SLEEPDOT_502T;
	}
	
	/**
	 * The Reston family is Z2, Z3, Z4 and both Z4 TW variants.
	 */
	public static boolean isReston(DeviceType deviceType) {
		return isZ2(deviceType)
				|| isZ3(deviceType)
				|| isZ4(deviceType)
				|| isZ4TW(deviceType);
	}
	
	public static boolean isZ2(DeviceType deviceType) {
		return deviceType == DeviceType.DEVICE_TYPE_Z2;
	}
	
	public static boolean isZ3(DeviceType deviceType) {
		return deviceType == DeviceType.DEVICE_TYPE_Z3;
	}
	
	public static boolean isZ4(DeviceType deviceType) {
		return deviceType == DeviceType.DEVICE_TYPE_Z4;
	}
	
	public static boolean isZ4TW(DeviceType deviceType) {
		return isZ4TWB(deviceType) || isZ4TWP(deviceType);
	}
	
	public static boolean isZ4TWB(DeviceType deviceType) {
		return deviceType == DeviceType.DEVICE_TYPE_Z4_TWB;
	}
	
	public static boolean isZ4TWP(DeviceType deviceType) {
		return deviceType == DeviceType.DEVICE_TYPE_Z4_TWP;
	}

	public int getMaterial() {
		return material;
	}

	public short getType() {
		return deviceType;
	}



	public void setMaterial(int material) {
		this.material = material;
	}
}
