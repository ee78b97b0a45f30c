package com.zalvelio.sportwatch.ble.callback;

/**
 * Live heart rate that the watch pushes while no command is waiting for a reply.
 */
public interface HeartRateListener {

    void onHeartRate(int bpm);
}
