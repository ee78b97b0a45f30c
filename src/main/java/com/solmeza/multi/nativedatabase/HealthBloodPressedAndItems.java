package com.solmeza.multi.nativedatabase;

/**
 * The single readings of a day's blood-pressure record. No frame of the band protocol (see
 * ProtocolUtils) carries it, so no callback receives one.
 */
public class HealthBloodPressedAndItems {
}
