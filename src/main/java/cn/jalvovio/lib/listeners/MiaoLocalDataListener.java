/*
 * Receives a step reading as a SportBeanImpl, or an error code and message.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.core.lib.model.SportBeanImpl;

public interface MiaoLocalDataListener {
    void onLocalDataResponse(SportBeanImpl sportBean);

    void onError(int code, String msg);
}
