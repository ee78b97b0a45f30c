/*
 * Stand-in for the iknet blood-pressure SDK (com.iknet.iknetbluetoothlibrary), which no registry
 * reached here serves. Holds the listener of one measuring session (startBTAffair ... stopBTAffair)
 * and its state. How the vendor's meter is linked and what it sends is not known here, so the
 * meter's side comes from a run or test while a session is open: connected(success, device),
 * deliverPower, deliverRunning, deliverResult, measureError, disconnected. Each returns false when
 * no session is open.
 */
package com.iknet.iknetbluetoothlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.List;

public class BluetoothManager {
    public interface OnBTMeasureListener {
        void onConnected(boolean success, BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);

        void onFoundFinish(List<BluetoothDevice> devices);

        void onMeasureError();

        void onMeasureResult(MeasurementResult result);

        void onPower(String power);

        /** The cuff pressure while measuring. */
        void onRunning(String pressure);
    }

    private static BluetoothManager instance;

    private boolean ready;
    private OnBTMeasureListener listener;
    private BluetoothDevice device;
    private boolean measuring;

    public static synchronized BluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    public synchronized void initSDK() {
        ready = true;
    }

    public synchronized boolean startBTAffair(OnBTMeasureListener listener) {
        if (!ready) {
            return false;
        }
        this.listener = listener;
        return true;
    }

    public synchronized void stopMeasure() {
        measuring = false;
    }

    public synchronized void stopBTAffair() {
        listener = null;
        device = null;
        measuring = false;
    }

    public synchronized boolean isConnectBT() {
        return device != null;
    }

    public boolean connected(boolean success, BluetoothDevice device) {
        OnBTMeasureListener l;
        synchronized (this) {
            l = listener;
            if (l == null) {
                return false;
            }
            this.device = success ? device : null;
            measuring = success;
        }
        l.onConnected(success, device);
        return true;
    }

    public boolean deliverPower(String power) {
        OnBTMeasureListener l = session(false);
        if (l == null) {
            return false;
        }
        l.onPower(power);
        return true;
    }

    public boolean deliverRunning(String pressure) {
        OnBTMeasureListener l = session(true);
        if (l == null) {
            return false;
        }
        l.onRunning(pressure);
        return true;
    }

    public boolean deliverResult(MeasurementResult result) {
        OnBTMeasureListener l = session(true);
        if (l == null) {
            return false;
        }
        synchronized (this) {
            measuring = false;
        }
        l.onMeasureResult(result);
        return true;
    }

    public boolean measureError() {
        OnBTMeasureListener l = session(true);
        if (l == null) {
            return false;
        }
        synchronized (this) {
            measuring = false;
        }
        l.onMeasureError();
        return true;
    }

    public boolean disconnected() {
        OnBTMeasureListener l;
        BluetoothDevice d;
        synchronized (this) {
            l = listener;
            d = device;
            if (l == null || d == null) {
                return false;
            }
            device = null;
            measuring = false;
        }
        l.onDisconnected(d);
        return true;
    }

    private synchronized OnBTMeasureListener session(boolean needMeasuring) {
        if (listener == null || device == null || (needMeasuring && !measuring)) {
            return null;
        }
        return listener;
    }
}
