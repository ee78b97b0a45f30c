/*
 * Stand-in for the Hcoor scale SDK (com.hcoor.sdk), which no registry reached here serves.
 * Connects to the scale through Android's GATT and tells the status listener what Android
 * reports; once services are found it reports whether a notify and a write characteristic are
 * there (onReadWriteStatus). The visitor profile goes to the first writable characteristic in
 * this stand-in's own form (one byte each: 1 man / 0 woman, height in cm, age), as the vendor's
 * command format is not known here. For the same reason the scale's readings come in through
 * receiveWeight / receiveBodyInfo, which a run or test calls with what the scale at an address
 * sent; they reach the data listener of the SDK connected to it.
 */
package com.hcoor.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BluetoothSDKBase {
    private static final Map<String, BluetoothSDKBase> connected = new HashMap<>();

    private final Context context;
    private final BTStatusListener statusListener;
    private final IDataListener dataListener;
    private boolean bound;
    private BluetoothGatt gatt;
    private String address;
    private volatile boolean linkUp;
    private BluetoothGattCharacteristic writeCharacteristic;

    public BluetoothSDKBase(Context context, BTStatusListener statusListener, IDataListener dataListener) {
        this.context = context.getApplicationContext();
        this.statusListener = statusListener;
        this.dataListener = dataListener;
    }

    /** Readies the SDK for connecting; false when the phone has no Bluetooth. */
    public boolean bindService() {
        bound = BluetoothAdapter.getDefaultAdapter() != null;
        return bound;
    }

    public boolean isConnectedBT() {
        return linkUp;
    }

    public synchronized boolean connectBT(final String name, final String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!bound || adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        disconnectBT();
        statusListener.onConnectStart();
        address = mac;
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    linkUp = true;
                    synchronized (connected) {
                        connected.put(mac, BluetoothSDKBase.this);
                    }
                    statusListener.onConnectSuccess(name, mac);
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    boolean wasUp = linkUp;
                    linkUp = false;
                    synchronized (connected) {
                        connected.remove(mac);
                    }
                    if (wasUp) {
                        statusListener.onDisconnected();
                    } else {
                        statusListener.onConnectFailed();
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                boolean read = false;
                writeCharacteristic = null;
                for (BluetoothGattService service : g.getServices()) {
                    for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                        int p = c.getProperties();
                        if ((p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                            read = read || g.setCharacteristicNotification(c, true);
                        }
                        if (writeCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                            writeCharacteristic = c;
                        }
                    }
                }
                statusListener.onReadWriteStatus(read, writeCharacteristic != null);
            }
        });
        if (gatt == null) {
            return false;
        }
        statusListener.onConnecting();
        return true;
    }

    public synchronized void disconnectBT() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        if (address != null) {
            synchronized (connected) {
                connected.remove(address);
            }
        }
        linkUp = false;
    }

    public void weightVisitorMan(int height, int age) throws BTNotReadyException {
        sendVisitor(1, height, age);
    }

    public void weightVisitorWoman(int height, int age) throws BTNotReadyException {
        sendVisitor(0, height, age);
    }

    private synchronized void sendVisitor(int sex, int height, int age) throws BTNotReadyException {
        if (!linkUp || gatt == null || writeCharacteristic == null) {
            throw new BTNotReadyException("scale not ready");
        }
        writeCharacteristic.setValue(new byte[] {(byte) sex, (byte) height, (byte) age});
        gatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Hands a weight from the scale at address to the SDK connected to it (state 0 when settled);
     * false when none is.
     */
    public static boolean receiveWeight(String address, int state, float weight) {
        BluetoothSDKBase sdk = connectedTo(address);
        if (sdk == null) {
            return false;
        }
        sdk.dataListener.onNotificationWeight(state, weight);
        return true;
    }

    /** Hands a body-composition result from the scale at address to the SDK connected to it. */
    public static boolean receiveBodyInfo(String address, BodyInfo bodyInfo) {
        BluetoothSDKBase sdk = connectedTo(address);
        if (sdk == null) {
            return false;
        }
        sdk.dataListener.onNotificationBodyInfo(bodyInfo);
        return true;
    }

    private static BluetoothSDKBase connectedTo(String address) {
        synchronized (connected) {
            return connected.get(address);
        }
    }
}
