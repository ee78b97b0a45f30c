/*
 * For example, material 2 passes for type Z4 but fails for any other type.
 */
package com.pelrerex.sdk.manager;

/**
 * 设备素材检查：Z4 的素材为 0 到 4，其他设备只有素材 0
 */
public class MaterialUtil {

	public static boolean checkDeviceMaterial(short deviceType, int material) {
		if (deviceType == DeviceType.DEVICE_TYPE_Z4.getType()) {
			return material >= 0 && material <= 4;
		}
		return material == 0;
	}
}
