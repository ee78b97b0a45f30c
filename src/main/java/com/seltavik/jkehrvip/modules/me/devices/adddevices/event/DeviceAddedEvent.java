package com.seltavik.jkehrvip.modules.me.devices.adddevices.event;

/**
 * 设备添加成功后的事件
 */
public class DeviceAddedEvent {
}
