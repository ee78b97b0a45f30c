/*
 * Bridges ISocialMsgDataListener to a typed overload. The default method casts the
 * SocialMsgSupport it gets to FunctionSocialMsgData and forwards it, and any other subtype throws
 * ClassCastException.
 */
package com.evmero.protocol.c.b;

import com.evmero.protocol.listener.data.ISocialMsgDataListener;
import com.evmero.protocol.model.a.FunctionSocialMsgData;
import com.evmero.protocol.model.data.SocialMsgSupport;

/**
 * ISocialMsgDataListener as apps implement it, with the switches typed as FunctionSocialMsgData.
 */
public interface FunctionSocialMsgListener extends ISocialMsgDataListener {

    void onSocialMsgSupportDataChange(FunctionSocialMsgData data);

    @Override
    default void onSocialMsgSupportDataChange(SocialMsgSupport data) {
        onSocialMsgSupportDataChange((FunctionSocialMsgData) data);
    }
}
