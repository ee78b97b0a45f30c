package cn.jalvovio.core.lib.bluetooth.sync.callback;

/**
 * Receives a measurement of a serial (SPP) device as the JSON text the drivers report.
 */
public interface DataCallback {

    void getData(String data);
}
