/*
 * Stand-in for the mhealth37 blood-pressure SDK (com.mhealth37.open.sdk), which no registry
 * reached here serves. Holds the listeners and the state of one measuring session. How the
 * vendor's monitor is reached and what it sends is not known here, so the monitor's side comes
 * from a run or test: devicePrepared(id) once a connect was begun (the monitor is linked and
 * ready), disconnected(), and, once a measurement was begun, deliverProcess / deliverResult /
 * deliverException with what the monitor sent. Each returns false when the session is not in a
 * state to take it.
 */
package com.mhealth37.open.sdk;

import android.content.Context;

import com.mhealth37.open.sdk.bluetooth.BluetoothConnector;
import com.mhealth37.open.sdk.bluetooth.ConnectStatus;
import com.mhealth37.open.sdk.bluetooth.MeasureException;

public class MhealthApplication {
    private static MhealthApplication instance;

    private BluetoothConnector.ConnectStatusListener statusListener;
    private BluetoothConnector.ExceptionListener exceptionListener;
    private BluetoothConnector.MeasureDataListener dataListener;
    private boolean connecting;
    private String deviceId;
    private boolean measuring;

    public static synchronized MhealthApplication getInstance(Context context) {
        if (instance == null) {
            instance = new MhealthApplication();
        }
        return instance;
    }

    public synchronized void registerListeners(BluetoothConnector.ConnectStatusListener statusListener,
            BluetoothConnector.ExceptionListener exceptionListener, BluetoothConnector.MeasureDataListener dataListener) {
        this.statusListener = statusListener;
        this.exceptionListener = exceptionListener;
        this.dataListener = dataListener;
    }

    public void beginConnect() {
        BluetoothConnector.ConnectStatusListener l;
        synchronized (this) {
            if (deviceId != null) {
                return;
            }
            connecting = true;
            l = statusListener;
        }
        if (l != null) {
            l.onConnectStatusChanged(ConnectStatus.STATUS_CONNECTING, null);
        }
    }

    public synchronized boolean beginMeasure() {
        measuring = deviceId != null;
        return measuring;
    }

    /** The monitor with this id is linked and ready to measure. */
    public boolean devicePrepared(String id) {
        BluetoothConnector.ConnectStatusListener l;
        synchronized (this) {
            if (!connecting) {
                return false;
            }
            connecting = false;
            deviceId = id;
            l = statusListener;
        }
        if (l != null) {
            l.onConnectStatusChanged(ConnectStatus.STATUS_MEASURE_PREPARED, id);
        }
        return true;
    }

    /** The link to the monitor dropped. */
    public boolean disconnected() {
        BluetoothConnector.ConnectStatusListener l;
        String id;
        synchronized (this) {
            if (deviceId == null) {
                return false;
            }
            id = deviceId;
            deviceId = null;
            measuring = false;
            l = statusListener;
        }
        if (l != null) {
            l.onConnectStatusChanged(ConnectStatus.STATUS_DISCONNECTED, id);
        }
        return true;
    }

    public boolean deliverProcess(int pressure, int heart) {
        BluetoothConnector.MeasureDataListener l;
        synchronized (this) {
            if (!measuring) {
                return false;
            }
            l = dataListener;
        }
        if (l != null) {
            l.onProcessDataChanged(pressure, heart);
        }
        return true;
    }

    /** The measurement's result; it ends the measurement. */
    public boolean deliverResult(int systolic, int diastolic, int pulse) {
        BluetoothConnector.MeasureDataListener l;
        synchronized (this) {
            if (!measuring) {
                return false;
            }
            measuring = false;
            l = dataListener;
        }
        if (l != null) {
            l.onResultDataChanged(systolic, diastolic, pulse);
        }
        return true;
    }

    /** A fault the monitor reported; it ends the measurement. */
    public boolean deliverException(MeasureException e) {
        BluetoothConnector.ExceptionListener l;
        synchronized (this) {
            if (!measuring) {
                return false;
            }
            measuring = false;
            l = exceptionListener;
        }
        if (l != null) {
            l.onExceptionOcurred(e);
        }
        return true;
    }
}
