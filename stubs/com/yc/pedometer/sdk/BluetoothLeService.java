/*
 * Stand-in for the pedometer band SDK (com.yc.pedometer), which no registry reached here serves.
 * Holds the link to the band through Android's GATT and tells the ICallback what happens on it
 * (status codes in ICallback). The band's record format is not known here, so what the band holds
 * is handed in by a run or test (setStepRecord, setSleepRecord, setRateRecord) and the syncs that
 * WriteCommandToBLE asks for copy it into UTESQLOperate's store while the link is up; a live
 * heart-rate reading comes in through deliverRate. RSSI readings go to the RSSI handler as
 * message MSG_RSSI with the value in arg1.
 */
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothLeService {
    public static final int MSG_RSSI = 0x5253;

    private final Context context;
    private ICallback callback;
    private Handler rssiHandler;
    private BluetoothGatt gatt;
    private volatile boolean connected;

    private final Map<String, StepOneDayAllInfo> stepRecords = new HashMap<>();
    private final Map<String, SleepTimeInfo> sleepRecords = new HashMap<>();
    private final Map<String, RateOneDayInfo> rateRecords = new HashMap<>();

    BluetoothLeService(Context context) {
        this.context = context;
    }

    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    public void setRssiHandler(Handler handler) {
        this.rssiHandler = handler;
    }

    public synchronized void readRssi() {
        if (connected && gatt != null) {
            gatt.readRemoteRssi();
        }
    }

    /** Hands in one day's activity as the band holds it. */
    public synchronized void setStepRecord(StepOneDayAllInfo info) {
        stepRecords.put(info.getCalendar(), info);
    }

    /** Hands in one night's sleep as the band holds it, under the day (yyyyMMdd) it ends on. */
    public synchronized void setSleepRecord(String date, SleepTimeInfo info) {
        sleepRecords.put(date, info);
    }

    /** Hands in one day's heart-rate readings as the band holds them. */
    public synchronized void setRateRecord(RateOneDayInfo info) {
        rateRecords.put(info.getCalendar(), info);
    }

    /** Hands in a live heart-rate reading; false when the band is not connected. */
    public boolean deliverRate(int rate, int rri) {
        if (!connected) {
            return false;
        }
        DataProcessing.getInstance(context).rateChanged(rate, rri);
        return true;
    }

    synchronized boolean connect(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        disconnect();
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connected = true;
                    result(true, 20);
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connected = false;
                    result(false, 19);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    result(true, 6);
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                Handler h = rssiHandler;
                if (h != null && status == BluetoothGatt.GATT_SUCCESS) {
                    h.obtainMessage(MSG_RSSI, rssi, 0).sendToTarget();
                }
            }
        });
        return gatt != null;
    }

    synchronized void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        connected = false;
    }

    boolean isConnected() {
        return connected;
    }

    boolean userSettingsTaken() {
        if (!connected) {
            return false;
        }
        result(true, 8);
        return true;
    }

    boolean syncSteps() {
        if (!connected) {
            return false;
        }
        List<StepOneDayAllInfo> records;
        synchronized (this) {
            records = new ArrayList<>(stepRecords.values());
        }
        UTESQLOperate store = UTESQLOperate.getInstance(context);
        StepOneDayAllInfo today = null;
        for (StepOneDayAllInfo r : records) {
            store.saveStep(new StepInfo(r.getCalendar(), r.getStep(), r.getDistance(), r.getCalories()));
            if (r.getCalendar().equals(CalendarUtils.getCalendar(0))) {
                today = r;
            }
        }
        if (today != null) {
            DataProcessing.getInstance(context).stepChanged(today);
        }
        result(true, 2);
        return true;
    }

    boolean syncSleep() {
        if (!connected) {
            return false;
        }
        Map<String, SleepTimeInfo> records;
        synchronized (this) {
            records = new HashMap<>(sleepRecords);
        }
        UTESQLOperate store = UTESQLOperate.getInstance(context);
        for (Map.Entry<String, SleepTimeInfo> e : records.entrySet()) {
            store.saveSleep(e.getKey(), e.getValue());
        }
        if (!records.isEmpty()) {
            DataProcessing.getInstance(context).sleepChanged();
        }
        result(true, 5);
        return true;
    }

    boolean syncRate() {
        if (!connected) {
            return false;
        }
        List<RateOneDayInfo> records;
        synchronized (this) {
            records = new ArrayList<>(rateRecords.values());
        }
        UTESQLOperate store = UTESQLOperate.getInstance(context);
        for (RateOneDayInfo r : records) {
            store.saveRate(r.getCalendar(), r);
        }
        result(true, 23);
        return true;
    }

    private void result(boolean ok, int status) {
        ICallback c = callback;
        if (c != null) {
            c.OnResult(ok, status);
        }
    }
}
