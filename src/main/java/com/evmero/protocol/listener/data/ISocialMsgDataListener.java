/*
 * Gets SocialMsgSupport. The default method in FunctionSocialMsgListener casts it to
 * FunctionSocialMsgData and forwards it.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.model.data.SocialMsgSupport;

public interface ISocialMsgDataListener extends BaseListener {

    void onSocialMsgSupportDataChange(SocialMsgSupport socialMsgSupport);
}
