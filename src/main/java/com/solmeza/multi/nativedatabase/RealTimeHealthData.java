package com.solmeza.multi.nativedatabase;

/**
 * Live readings the band streams while linked. No frame of the band protocol (see ProtocolUtils)
 * carries it, so no callback receives one.
 */
public class RealTimeHealthData {
}
