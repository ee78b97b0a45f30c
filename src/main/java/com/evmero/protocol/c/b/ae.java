package com.evmero.protocol.c.b;

import com.evmero.protocol.listener.data.ISocialMsgDataListener;
import com.evmero.protocol.model.a.m;
import com.evmero.protocol.model.data.SocialMsgSupport;

/**
 * ISocialMsgDataListener as apps implement it, with the switches typed as m.
 */
public interface ae extends ISocialMsgDataListener {

    void onSocialMsgSupportDataChange(m data);

    @Override
    default void onSocialMsgSupportDataChange(SocialMsgSupport data) {
        onSocialMsgSupportDataChange((m) data);
    }
}
