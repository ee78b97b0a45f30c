package com.solmeza.multi.nativedatabase;

/**
 * The band's table of supported functions. No frame of the band protocol (see ProtocolUtils)
 * carries it, so no callback receives one.
 */
public class FunctionInfos {
}
