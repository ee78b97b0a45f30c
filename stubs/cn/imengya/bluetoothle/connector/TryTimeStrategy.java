// Stand-in for the reconnect strategy of the cn.imengya BLE helper library that the wristband SDK is
// built on; the library is not served by any registry reached here. It gives the delay in ms before
// reconnect attempt number tryCount, or a negative value to stop trying.
package cn.imengya.bluetoothle.connector;

public interface TryTimeStrategy {
    int nextTryTimes(int tryCount);
}
