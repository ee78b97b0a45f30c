/*
 * Lets an app take the settings as model.b.FunctionCustomSettingData. The inherited callback casts
 * its argument and forwards it, so any other CustomSettingData subtype passed in throws
 * ClassCastException.
 */
package com.evmero.protocol.c.b;

import com.evmero.protocol.listener.data.CustomSettingListener;
import com.evmero.protocol.model.setting.CustomSettingData;

/**
 * CustomSettingListener as apps implement it, with the settings typed as
 * model.b.FunctionCustomSettingData.
 */
public interface FunctionCustomSettingListener extends CustomSettingListener {

    void OnSettingDataChange(com.evmero.protocol.model.b.FunctionCustomSettingData data);

    @Override
    default void OnSettingDataChange(CustomSettingData data) {
        OnSettingDataChange((com.evmero.protocol.model.b.FunctionCustomSettingData) data);
    }
}
