/*
 * Receives sleep readings as SleepBeanProImpl with their data type; it has no error callback.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.lib.enums.DataTypeEnum;

public interface MiaoConnectPortListener {
    void onPortDataResponse(DataTypeEnum dataType, SleepBeanProImpl sleepBeanPro);
}
