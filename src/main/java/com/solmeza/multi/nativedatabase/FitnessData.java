package com.solmeza.multi.nativedatabase;

/**
 * Fitness summary of the band. No frame of the band protocol (see ProtocolUtils) carries it, so no
 * callback receives one.
 */
public class FitnessData {
}
