package com.evmero.protocol.model.data;

import com.evmero.protocol.model.a.FunctionSocialMsgData;

/**
 * Message switches as the SDK builds them; see FunctionSocialMsgData.
 */
public class SocialMsgSupport extends FunctionSocialMsgData {
}
