package com.landicorp.lklB3;

/**
 * Health data the band pushes on its own, such as live heart rate, as the band sends it.
 */
public interface HeathDataChangeListener {

    void onHeathDataChange(byte[] data);
}
