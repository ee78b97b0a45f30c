/*
 * Stand-in for the mhealth37 blood-pressure SDK (com.mhealth37.open.sdk), which no registry reached here serves.
 * Names the listeners the SDK tells of the link, faults and readings.
 */
package com.mhealth37.open.sdk.bluetooth;

public class BluetoothConnector {
    public interface ConnectStatusListener {
        void onConnectStatusChanged(ConnectStatus status, String deviceId);
    }

    public interface ExceptionListener {
        void onExceptionOcurred(MeasureException e);
    }

    public interface MeasureDataListener {
        /** The cuff pressure and pulse while measuring. */
        void onProcessDataChanged(int pressure, int heart);

        /** The result: systolic, diastolic, pulse. */
        void onResultDataChanged(int systolic, int diastolic, int pulse);
    }
}
