package com.zalvelio.sportwatch.ble.listener;

/**
 * Outcome of a request to switch Bluetooth on: true when the adapter is on afterwards.
 */
public interface StateListener {

    void onStateChanged(boolean isOn);
}
