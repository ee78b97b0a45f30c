package com.evmero.protocol.model.setting;

import com.evmero.protocol.model.b.l;

/**
 * Custom settings as the SDK builds them; see l.
 */
public class CustomSettingData extends l {
}
