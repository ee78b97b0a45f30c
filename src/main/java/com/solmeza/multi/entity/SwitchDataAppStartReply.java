package com.solmeza.multi.entity;

/**
 * Sport-session exchange between app and band: the band's reply to the app starting a sport
 * session. No frame of the band protocol (see ProtocolUtils) carries it, so no callback receives
 * one.
 */
public class SwitchDataAppStartReply {
}
