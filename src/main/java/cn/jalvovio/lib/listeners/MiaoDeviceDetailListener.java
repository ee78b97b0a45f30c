/*
 * Receives one device's details as a DeviceDetailBeanImpl, or an error code and message.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.core.lib.model.DeviceDetailBeanImpl;

public interface MiaoDeviceDetailListener {
    void onDeviceDelResponse(DeviceDetailBeanImpl deviceDetail);

    void onError(int code, String msg);
}
