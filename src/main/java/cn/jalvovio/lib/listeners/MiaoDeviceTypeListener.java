/*
 * Receives the device types as a list of DeviceTypeBeanImpl, or an error code and message.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.core.lib.model.DeviceTypeBeanImpl;

import java.util.ArrayList;

public interface MiaoDeviceTypeListener {
    void onDeviceTyapeResponse(ArrayList<DeviceTypeBeanImpl> deviceTypes);

    void onError(int code, String msg);
}
