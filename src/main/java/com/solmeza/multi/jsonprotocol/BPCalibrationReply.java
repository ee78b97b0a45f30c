package com.solmeza.multi.jsonprotocol;

/**
 * The band's reply to a blood-pressure calibration. No frame of the band protocol (see
 * ProtocolUtils) carries it, so no callback receives one.
 */
public class BPCalibrationReply {
}
