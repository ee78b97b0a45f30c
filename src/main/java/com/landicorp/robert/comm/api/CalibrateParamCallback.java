package com.landicorp.robert.comm.api;

/**
 * Receives the result of a link parameter calibration; the BLE link needs none.
 */
public interface CalibrateParamCallback {
}
