/*
 * Stand-in for the Sharkey band SDK (com.watchdata.sharkey.sdk), which no registry reached here
 * serves. Scans with Android's Bluetooth LE scan and holds the link to one band through Android's
 * GATT: handShake opens it and waits up to 10 s for it, pair and pairConfirm need it up, connect
 * reports the status to the listener. The band's record format is not known here, so what the
 * band holds is handed in by a run or test (setBandData: its step counts and sleep stretches) and
 * the requests answer from that while the link is up. Distance and energy are worked out with
 * this stand-in's own rules: a walking stride of 0.415 x height, a running stride of
 * 0.65 x height, and 1.036 kcal per kg per km.
 */
package com.watchdata.sharkey.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.watchdata.sharkey.sdk.api.comm.ISharkeyCommApi;
import com.watchdata.sharkey.sdk.api.comm.bean.PedoData;
import com.watchdata.sharkey.sdk.api.comm.bean.PedoRes;
import com.watchdata.sharkey.sdk.api.conn.IScanListener;
import com.watchdata.sharkey.sdk.api.conn.ISharkeyConnApi;
import com.watchdata.sharkey.sdk.api.conn.ISharkeyConnListener;
import com.watchdata.sharkey.sdk.api.conn.ISharkeyScanApi;
import com.watchdata.sharkey.sdk.api.pedo.ISharkeyPedoApi;
import com.watchdata.sharkey.sdk.api.pedo.bean.SportsRes;
import com.watchdata.sharkey.sdk.api.sleep.ISharkeySleepApi;
import com.watchdata.sharkey.sdk.api.sleep.bean.SleepDataBean;
import com.watchdata.sharkey.sdk.api.sleep.bean.SleepDetailBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * One instance, made by init from the application context and fetched with getIns (null before
 * init), hands out its five parts, which share the Conn state and the band data lists. Conn guards
 * the GATT handle and two flags with one lock: the GATT callback sets linkUp and wakes handShake,
 * and connect sets connected only while the link is up to the band whose address matches, so
 * getConnStatus gives 1 only after handShake then connect. The Comm requests check that status
 * first and otherwise answer res 1 or an empty list. Losing the link reports 0 only if it had been
 * connected.
 */
public class SharkeyFuncImpl implements ISharkeyFunc {
    private static final long LINK_TIMEOUT_MS = 10 * 1000;
    private static SharkeyFuncImpl instance;

    private final Context context;
    private final Conn conn = new Conn();
    private final Scan scan = new Scan();
    private final Comm comm = new Comm();
    private final Pedo pedo = new Pedo();
    private final Sleep sleep = new Sleep();

    private volatile List<PedoData> pedoData = Collections.emptyList();
    private volatile List<SleepDetailBean> sleepData = Collections.emptyList();

    private SharkeyFuncImpl(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SharkeyFuncImpl(context.getApplicationContext());
        }
    }

    public static synchronized SharkeyFuncImpl getIns() {
        return instance;
    }

    /** Hands in what the band holds: its step counts (newest day first) and sleep stretches. */
    public void setBandData(List<PedoData> pedoData, List<SleepDetailBean> sleepData) {
        this.pedoData = new ArrayList<>(pedoData);
        this.sleepData = new ArrayList<>(sleepData);
    }

    @Override
    public ISharkeyConnApi conn() {
        return conn;
    }

    @Override
    public ISharkeyScanApi scan() {
        return scan;
    }

    @Override
    public ISharkeyCommApi comm() {
        return comm;
    }

    @Override
    public ISharkeyPedoApi pedo() {
        return pedo;
    }

    @Override
    public ISharkeySleepApi sleep() {
        return sleep;
    }

    private class Scan implements ISharkeyScanApi {
        private BluetoothAdapter.LeScanCallback leScanCallback;

        @Override
        public synchronized void scan(final IScanListener listener) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return;
            }
            if (leScanCallback != null) {
                adapter.stopLeScan(leScanCallback);
            }
            final List<String> except = listener.exceptMac();
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (except != null && except.contains(device.getAddress())) {
                        return;
                    }
                    Sharkey sharkey = new Sharkey(device);
                    listener.onScan(sharkey, sharkey.getPairType());
                }
            };
            adapter.startLeScan(leScanCallback);
        }

        @Override
        public synchronized void stopScan() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && leScanCallback != null) {
                adapter.stopLeScan(leScanCallback);
            }
            leScanCallback = null;
        }
    }

    private class Conn implements ISharkeyConnApi {
        private final Object lock = new Object();
        private BluetoothGatt gatt;
        private boolean linkUp;
        private boolean connected;
        private ISharkeyConnListener listener;

        @Override
        public int getConnStatus() {
            synchronized (lock) {
                return connected && linkUp ? 1 : 0;
            }
        }

        @Override
        public void setConnStatusListener(ISharkeyConnListener listener) {
            this.listener = listener;
        }

        @Override
        public int handShake(Sharkey sharkey) {
            scan.stopScan();
            synchronized (lock) {
                closeGatt();
                gatt = sharkey.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                        boolean report;
                        synchronized (lock) {
                            report = connected && newState == BluetoothProfile.STATE_DISCONNECTED;
                            linkUp = newState == BluetoothProfile.STATE_CONNECTED;
                            if (!linkUp) {
                                connected = false;
                            }
                            lock.notifyAll();
                        }
                        if (report && listener != null) {
                            listener.connStatus(0);
                        }
                    }
                });
                if (gatt == null) {
                    return 1;
                }
                long end = System.currentTimeMillis() + LINK_TIMEOUT_MS;
                while (!linkUp) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    try {
                        lock.wait(left);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                return linkUp ? 0 : 2;
            }
        }

        @Override
        public int pair() {
            synchronized (lock) {
                return linkUp ? 0 : 1;
            }
        }

        @Override
        public int pairConfirm(String pairCode) {
            synchronized (lock) {
                return linkUp && !TextUtils.isEmpty(pairCode) ? 0 : 1;
            }
        }

        @Override
        public void connect(Sharkey sharkey) {
            int status;
            synchronized (lock) {
                connected = linkUp && gatt != null && gatt.getDevice().getAddress().equals(sharkey.getMac());
                status = connected ? 1 : 0;
            }
            if (listener != null) {
                listener.connStatus(status);
            }
        }

        @Override
        public void disConnect() {
            synchronized (lock) {
                closeGatt();
                connected = false;
                linkUp = false;
            }
        }

        private void closeGatt() {
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }
    }

    private class Comm implements ISharkeyCommApi {
        @Override
        public int setTime() {
            return conn.getConnStatus() == 1 ? 0 : 1;
        }

        @Override
        public PedoRes getPedo(int days) {
            List<PedoData> data = pedoData;
            if (conn.getConnStatus() != 1 || data.isEmpty()) {
                return new PedoRes(1, Collections.<PedoData>emptyList());
            }
            return new PedoRes(0, new ArrayList<>(data.subList(0, Math.min(days, data.size()))));
        }

        @Override
        public List<SleepDetailBean> getSleepData() {
            if (conn.getConnStatus() != 1) {
                return Collections.emptyList();
            }
            return new ArrayList<>(sleepData);
        }
    }

    private static class Pedo implements ISharkeyPedoApi {
        @Override
        public SportsRes getSportsRes(PedoData pedoData, int heightCm, int weightKg) {
            int run;
            int walk;
            if (pedoData.getType() == 2) {
                run = 0;
                walk = pedoData.getAllNumData();
            } else {
                run = pedoData.getRunNumData();
                walk = pedoData.getWalkNumData();
            }
            float runKm = run * heightCm * 0.65f / 100000f;
            float walkKm = walk * heightCm * 0.415f / 100000f;
            return new SportsRes(runKm, walkKm, Math.round(weightKg * runKm * 1.036f),
                    Math.round(weightKg * walkKm * 1.036f));
        }
    }

    private static class Sleep implements ISharkeySleepApi {
        @Override
        public SleepDataBean analysisSleepData(List<SleepDetailBean> details) {
            int deep = 0;
            int light = 0;
            int startMinutes = 0;
            List<SleepDetailBean> list = details != null ? details : Collections.<SleepDetailBean>emptyList();
            for (SleepDetailBean d : list) {
                int minutes = (int) ((d.getSleepEndMinutes().getTime() - d.getSleepStartMinutes().getTime()) / 60000L);
                if (d.getSleepType() == SleepDetailBean.SLEEP_DEEP) {
                    deep += minutes;
                } else if (d.getSleepType() == SleepDetailBean.SLEEP_LIGHT) {
                    light += minutes;
                }
            }
            if (!list.isEmpty()) {
                Calendar c = Calendar.getInstance();
                c.setTime(list.get(0).getSleepStartMinutes());
                startMinutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            }
            return new SleepDataBean(deep + light, deep, light, startMinutes, list);
        }
    }
}
