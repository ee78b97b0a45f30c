package com.android.mltcode.blecorelib.listener;

/**
 * A device that reports its events to a manager of type T and follows the adapter's on/off state.
 */
public interface BluetoothStateListener<T> {

    void setManagerListener(T manager);

    void onBluetoothStateChange(boolean isOn);
}
