package com.solmeza.multi.nativedatabase;

/**
 * Parameters of the band's acceleration sensor. No frame of the band protocol (see ProtocolUtils)
 * carries it, so no callback receives one.
 */
public class GsensorParam {
}
