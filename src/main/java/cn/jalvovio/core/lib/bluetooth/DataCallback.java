package cn.jalvovio.core.lib.bluetooth;

/**
 * What a driver reports to its owner (BleDeviceManager): parsed readings as JSON text, driver
 * messages, and adapter and link state.
 */
public interface DataCallback {

    /**
     * style is the operation that produced the data (see BaseBluetoothDevice.parse); data is the
     * driver's JSON result.
     */
    void onParseCallback(int style, String data, boolean isSuccess);

    void deviceMsgCallBack(int type, Object data);

    void bluetoothStateCallback(boolean isOpen);

    void connectStateCallback(boolean isConnected);
}
