package com.garmetor.wristband.connector;

import com.garmetor.wristband.bean.DeviceInfo2;

/**
 * 手环连接监听
 */
public interface ConnectorListener {
    /**
     * 绑定或登录成功
     */
    void onConnect(DeviceInfo2 deviceInfo);

    void onConnectFailed(int errorCode);

    /**
     * @param hasConnectedDeviceBefore 断开前是否已连接成功
     * @param unexpected               不是调用 close 引起的断开
     */
    void onDisconnect(boolean hasConnectedDeviceBefore, boolean unexpected);
}
