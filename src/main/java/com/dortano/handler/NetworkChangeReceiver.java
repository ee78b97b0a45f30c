package com.dortano.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Starts a sync when the phone comes back online with readings waiting.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final SnBluetoothHandler handler;

    public NetworkChangeReceiver(SnBluetoothHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null && network.isConnected() && !SnBluetoothHandler.autoSyncing) {
            ErrorHandler.send(8209);
        }
    }
}
