package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.model.DataBean;

/**
 * Readings and link changes of a measuring device. Status codes: 1 connected, 2 services found,
 * 3 failed, 5 disconnected.
 */
public interface MiaoConnectBleListener {
    <T extends DataBean> void onBleDataResponse(DataTypeEnum dataType, T data);

    void onBleDataErr();

    void onBleStatusChange(int code, String msg);

    void onBleDeviceMsg(int code, Object msg);
}
