package com.solmeza.multi.entity;

/**
 * One activity (workout) record of the band. No frame of the band protocol (see ProtocolUtils)
 * carries it, so no callback receives one.
 */
public class SportData {
}
