package com.solmeza.multi.nativedatabase;

/**
 * Parameters of the band's heart-rate sensor. No frame of the band protocol (see ProtocolUtils)
 * carries it, so no callback receives one.
 */
public class HrSensorParam {
}
