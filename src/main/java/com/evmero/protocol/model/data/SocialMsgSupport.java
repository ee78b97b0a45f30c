package com.evmero.protocol.model.data;

import com.evmero.protocol.model.a.m;

/**
 * Message switches as the SDK builds them; see m.
 */
public class SocialMsgSupport extends m {
}
