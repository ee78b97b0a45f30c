package com.evmero.protocol.model.setting;

import com.evmero.protocol.model.b.FunctionCustomSettingData;

/**
 * Custom settings as the SDK builds them; see FunctionCustomSettingData.
 */
public class CustomSettingData extends FunctionCustomSettingData {
}
