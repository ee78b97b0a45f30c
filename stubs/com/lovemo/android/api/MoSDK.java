/*
 * Stand-in for the MoSDK scale SDK (com.lovemo), which no registry reached here serves.
 * The client id and secret are the vendor's licence, checked by its cloud, which can't be had
 * here: like a licence server that can't be reached, the stand-in refuses every client
 * (onTokenInvalid). A scale is set up when the client is taken and its address is a valid
 * Bluetooth address. What the scale sends is not known here, so during a weighing begun by
 * startWeight a run or test hands in what the scale at that address sent (deliverIdle,
 * deliverWeighting, deliverWeightCompleted, the last ending the weighing); each returns false when
 * no weighing is running on that scale.
 */
package com.lovemo.android.api;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.lovemo.android.api.net.ClientTokenManager;
import com.lovemo.android.api.net.dto.DTOGuestInfo;
import com.lovemo.android.api.net.dto.DTOPersonalAnalyticsData;
import com.lovemo.lib.core.BleScannerJB;

import java.util.HashMap;
import java.util.Map;

public class MoSDK {
    private static MoSDK instance;

    private boolean clientReady;
    private final Map<String, WeightStateListener> weighings = new HashMap<>();

    public static synchronized MoSDK getInstance(Application application) {
        if (instance == null) {
            instance = new MoSDK();
        }
        return instance;
    }

    public void initializeClient(String clientId, String clientSecret,
            ClientTokenManager.OnClientTokenExpirationListener listener) {
        synchronized (this) {
            clientReady = false;
        }
        listener.onTokenInvalid(1, "client refused");
    }

    public void initializeDevice(String macAddress, DeviceInitListener listener) {
        if (clientReady && macAddress != null && BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            listener.onDeviceInitSuccess();
        } else {
            listener.onDeviceInitFailure();
        }
    }

    /**
     * Begins a weighing on the scale at macAddress for a guest; sessionId, gender, age and height
     * go with it to the scale.
     */
    public synchronized boolean startWeight(String macAddress, String sessionId, DTOGuestInfo.Gender gender,
            int age, double height, WeightStateListener listener) {
        if (!clientReady || macAddress == null) {
            return false;
        }
        weighings.put(macAddress, listener);
        return true;
    }

    public boolean deliverIdle(String macAddress, BleScannerJB.ScaleMode mode) {
        WeightStateListener l = listener(macAddress, false);
        if (l == null) {
            return false;
        }
        l.onIdle(mode);
        return true;
    }

    public boolean deliverWeighting(String macAddress, double weight) {
        WeightStateListener l = listener(macAddress, false);
        if (l == null) {
            return false;
        }
        l.onWeighting(weight);
        return true;
    }

    public boolean deliverWeightCompleted(String macAddress, int errorCode, DTOPersonalAnalyticsData data) {
        WeightStateListener l = listener(macAddress, true);
        if (l == null) {
            return false;
        }
        l.onWeightCompleted(errorCode, data);
        return true;
    }

    private synchronized WeightStateListener listener(String macAddress, boolean end) {
        return end ? weighings.remove(macAddress) : weighings.get(macAddress);
    }
}
