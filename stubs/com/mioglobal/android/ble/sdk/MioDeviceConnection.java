/*
 * Stand-in for the Mio BLE SDK (com.mioglobal.android.ble.sdk), which no registry reached here
 * serves. Connects through Android's GATT and reports the link state to the connection callback.
 * The device's record format is not known here, so the records a device holds are handed in by a
 * run or test (setTodayADLRecord, addWorkoutRecord, addAlpha2Record) and the record requests
 * answer from them; live heart rate comes in through deliverHeartRate.
 */
package com.mioglobal.android.ble.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MioDeviceConnection {
    public interface MioDeviceConnectionCallback {
        void OnBluetoothClosed_MIO(String name, String address);

        void OnDeviceConnected_MIO(String name, String address);

        void OnDeviceDisconnected_MIO(String name, String address);
    }

    public interface MioDeviceHRMCallback {
        void OnDeviceHRMChanged_MIO(int heartRate);
    }

    public interface MioDeviceRSSICallback {
        void OnDeviceRSSIChanged_MIO(int rssi);
    }

    public interface MioDeviceBatteryCallback {
        void OnDeviceBatteryChanged_MIO(int level);
    }

    private static final byte RESP_OK = 0;
    private static final byte RESP_NO_DATA = 1;

    private final String name;
    private final String address;
    private String deviceUID;
    private boolean enterDFUMode;
    private volatile boolean connected;
    private BluetoothGatt gatt;

    private MioDeviceCallBack deviceCallBack;
    private MioBikeSensorCallBack bikeSensorCallBack;
    private MioDeviceConnectionCallback connectionCallback;
    private MioDeviceHRMCallback hrmCallback;
    private MioDeviceRSSICallback rssiCallback;
    private MioDeviceBatteryCallback batteryCallback;

    private MioUserSetting.ADLTodayData todayADLRecord;
    private final List<MioUserSetting.WorkoutRecord> workoutRecords = new ArrayList<>();
    private final List<MioUserSetting.ExerciseRecord> alpha2Records = new ArrayList<>();

    MioDeviceConnection(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setDeviceUID(String deviceUID) {
        this.deviceUID = deviceUID;
    }

    public void setIsEnterDFUMode(boolean enterDFUMode) {
        this.enterDFUMode = enterDFUMode;
    }

    public void setMioDeviceCallBack(MioDeviceCallBack callBack) {
        this.deviceCallBack = callBack;
    }

    public void SetBikeSensorCallBack_MIO(MioBikeSensorCallBack callBack) {
        this.bikeSensorCallBack = callBack;
    }

    public void SetMioDeviceConnectionCallback_MIO(MioDeviceConnectionCallback callback) {
        this.connectionCallback = callback;
    }

    public void SetMioDeviceHRMCallback_MIO(MioDeviceHRMCallback callback) {
        this.hrmCallback = callback;
    }

    public void SetMioDeviceRSSICallback_MIO(MioDeviceRSSICallback callback) {
        this.rssiCallback = callback;
    }

    public void SetMioDeviceBatteryCallback_MIO(MioDeviceBatteryCallback callback) {
        this.batteryCallback = callback;
    }

    public synchronized void Connect_MIO(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            if (connectionCallback != null) {
                connectionCallback.OnBluetoothClosed_MIO(name, address);
            }
            return;
        }
        if (gatt != null) {
            gatt.close();
        }
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connected = true;
                    if (connectionCallback != null) {
                        connectionCallback.OnDeviceConnected_MIO(name, address);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connected = false;
                    if (connectionCallback != null) {
                        connectionCallback.OnDeviceDisconnected_MIO(name, address);
                    }
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                if (rssiCallback != null) {
                    rssiCallback.OnDeviceRSSIChanged_MIO(rssi);
                }
            }
        });
    }

    public synchronized void Disconnect_MIO() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** Answers with the day's record handed in, or null and a no-data code. */
    public boolean GetTodayADLRecord_MIO() {
        if (!connected || deviceCallBack == null) {
            return false;
        }
        MioUserSetting.ADLTodayData record = todayADLRecord;
        deviceCallBack.onGetTodayADLRecord(record, record != null ? RESP_OK : RESP_NO_DATA);
        return true;
    }

    /** Answers with each workout record handed in, indexed from 1. */
    public boolean GetWorkoutRecord_MIO(boolean onlyNew) {
        if (!connected || deviceCallBack == null) {
            return false;
        }
        List<MioUserSetting.WorkoutRecord> records;
        synchronized (workoutRecords) {
            records = new ArrayList<>(workoutRecords);
        }
        deviceCallBack.onGetTotalNumbersOfWorkoutRecord((short) records.size(), RESP_OK);
        for (int i = 0; i < records.size(); i++) {
            deviceCallBack.onGetWorkoutRecord(records.get(i), (short) records.size(), (short) (i + 1), RESP_OK);
        }
        return true;
    }

    /** Answers with each exercise record handed in, indexed from 1. */
    public boolean GetAlpha2Record_MIO(boolean onlyNew) {
        if (!connected || deviceCallBack == null) {
            return false;
        }
        List<MioUserSetting.ExerciseRecord> records;
        synchronized (alpha2Records) {
            records = new ArrayList<>(alpha2Records);
        }
        for (int i = 0; i < records.size(); i++) {
            deviceCallBack.onGetAlpha2Record(records.get(i), (short) records.size(), (short) (i + 1), RESP_OK);
        }
        return true;
    }

    public void EndSYNC_MIO() {
        if (connected && deviceCallBack != null) {
            deviceCallBack.DidEndSYNC(RESP_OK);
        }
    }

    /** Hands in the device's record of today's activity. */
    public void setTodayADLRecord(MioUserSetting.ADLTodayData record) {
        this.todayADLRecord = record;
    }

    /** Hands in one workout record the device holds. */
    public void addWorkoutRecord(MioUserSetting.WorkoutRecord record) {
        synchronized (workoutRecords) {
            workoutRecords.add(record);
        }
    }

    /** Hands in one exercise record the device holds. */
    public void addAlpha2Record(MioUserSetting.ExerciseRecord record) {
        synchronized (alpha2Records) {
            alpha2Records.add(record);
        }
    }

    /** Hands in a live heart-rate reading from the device. */
    public void deliverHeartRate(int heartRate) {
        if (connected && hrmCallback != null) {
            hrmCallback.OnDeviceHRMChanged_MIO(heartRate);
        }
    }
}
