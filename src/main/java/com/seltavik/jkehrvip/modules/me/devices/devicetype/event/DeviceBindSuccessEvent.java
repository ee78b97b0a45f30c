package com.seltavik.jkehrvip.modules.me.devices.devicetype.event;

/**
 * 设备绑定成功后的事件
 */
public class DeviceBindSuccessEvent {
}
