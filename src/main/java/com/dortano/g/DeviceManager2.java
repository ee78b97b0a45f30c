package com.dortano.g;

/**
 * config.DeviceManager2 under its other name; its statics are config.DeviceManager2's.
 */
public class DeviceManager2 extends com.dortano.config.DeviceManager2 {
}
