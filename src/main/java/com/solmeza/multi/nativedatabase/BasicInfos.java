package com.solmeza.multi.nativedatabase;

/**
 * The band's basic information (model, firmware). No frame of the band protocol (see
 * ProtocolUtils) carries it, so no callback receives one.
 */
public class BasicInfos {
}
