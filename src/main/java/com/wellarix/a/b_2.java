package com.wellarix.a;

import com.wellarix.model.SmartDeviceInfo;

/**
 * SmartDeviceInfo under its other name.
 */
public class b_2 extends SmartDeviceInfo {
}
