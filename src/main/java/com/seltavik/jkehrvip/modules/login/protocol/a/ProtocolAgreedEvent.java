package com.seltavik.jkehrvip.modules.login.protocol.a;

/**
 * The user agreed to the registration agreement on ProtocolActivity.
 */
public class ProtocolAgreedEvent {
}
