/*
 * Stand-in for the iCare band SDK (com.icaretech.band), which no registry reached here serves.
 * Scans with Android's Bluetooth LE scan and holds the link to one band through Android's GATT.
 * The vendor key is the vendor's licence, checked by its server, which can't be had here: like a
 * licence server that can't be reached, the stand-in refuses every key. The band takes a password
 * once it has been asked for one on a live link. What the band measures is not known here, so it
 * comes from a run or test: deliverMeasure hands in readings during a measurement begun by
 * beginMeasuring, and setSportData the activity figures getSportsData answers with.
 */
package com.icaretech.band.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.icaretech.band.model.BodyInfoBean;
import com.icaretech.band.model.ICTDeviceScanBean;
import com.icaretech.band.model.SportBean;

import java.util.ArrayList;
import java.util.List;

public class BandService implements IBandService {
    private static BandService instance;

    private boolean debug;
    private Context context;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BluetoothGatt gatt;
    private volatile boolean linkUp;
    private boolean passwordRequested;
    private ICTBandMeasureListener measureListener;
    private SportBean sportData;

    public static synchronized BandService getInstance() {
        if (instance == null) {
            instance = new BandService();
        }
        return instance;
    }

    @Override
    public void setDEBUG(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void initWithVendorKey(Context context, String vendorKey, ICTBandListener listener) {
        this.context = context.getApplicationContext();
        listener.validateResult(1);
    }

    @Override
    public synchronized void startScanWithICTBandType(int[] bandTypes, final DiscoveryICTBandListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        stopScanning();
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                listener.discoveryICTBand(new ICTDeviceScanBean(device, scanRecord));
            }
        };
        adapter.startLeScan(leScanCallback);
    }

    @Override
    public synchronized void stopScanning() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && leScanCallback != null) {
            adapter.stopLeScan(leScanCallback);
        }
        leScanCallback = null;
    }

    @Override
    public synchronized void connectICTBand(ICTDeviceScanBean bean, final ConnectedICTBandStateListener listener) {
        disconnectICTBand();
        gatt = bean.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    linkUp = true;
                    listener.connectedState(0);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    linkUp = false;
                    listener.connectedState(1);
                }
            }
        });
        if (gatt == null) {
            listener.connectedState(1);
        }
    }

    @Override
    public synchronized void disconnectICTBand() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        linkUp = false;
        passwordRequested = false;
        measureListener = null;
    }

    @Override
    public synchronized void requestAuthenticationPwd() {
        passwordRequested = linkUp;
    }

    @Override
    public void sendWithPwdToBand(String password, PasswordAuthenticationListener listener) {
        boolean taken;
        synchronized (this) {
            taken = linkUp && passwordRequested && !TextUtils.isEmpty(password);
        }
        listener.passwordAuthenticationState(taken ? 0 : 1);
    }

    @Override
    public synchronized void beginMeasuring(short items, int mode, ICTBandMeasureListener listener) {
        measureListener = linkUp ? listener : null;
    }

    @Override
    public void getSportsData(ICTBandSportListener listener) {
        SportBean sport;
        synchronized (this) {
            sport = linkUp ? sportData : null;
        }
        listener.receiveSportData(sport);
    }

    /** Hands in readings the band sent; false when no measurement is running. */
    public boolean deliverMeasure(List<BodyInfoBean> readings) {
        ICTBandMeasureListener l;
        synchronized (this) {
            l = measureListener;
        }
        if (l == null) {
            return false;
        }
        l.measureDatas(new ArrayList<>(readings));
        return true;
    }

    /** Hands in the activity figures the band holds. */
    public synchronized void setSportData(SportBean sport) {
        this.sportData = sport;
    }
}
