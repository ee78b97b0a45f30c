package com.solmeza.multi.nativedatabase;

/**
 * One day's blood-pressure record. No frame of the band protocol (see ProtocolUtils) carries it,
 * so no callback receives one.
 */
public class HealthBloodPressed {
}
