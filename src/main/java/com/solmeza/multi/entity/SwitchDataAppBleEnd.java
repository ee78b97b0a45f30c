package com.solmeza.multi.entity;

/**
 * Sport-session exchange between app and band: the app's request that the band end a sport session
 * that it started. No frame of the band protocol (see ProtocolUtils) carries it, so no callback
 * receives one.
 */
public class SwitchDataAppBleEnd {
}
