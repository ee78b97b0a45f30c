/*
 * Gets CustomSettingData. FunctionCustomSettingListener overrides this method to cast the data and
 * forward it to its typed overload.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.setting.CustomSettingData;

public interface CustomSettingListener extends BaseListener {

    void OnSettingDataChange(CustomSettingData customSettingData);
}
