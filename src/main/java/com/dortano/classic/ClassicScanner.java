package com.dortano.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.ErrorHandler;

/**
 * Listens to a classic discovery (which the caller starts): 4099 with each device found, 4100
 * when the discovery ends.
 */
public class ClassicScanner {
    private final Context context;
    private boolean registered;

    public ClassicScanner(Context context) {
        this.context = context;
    }

    public void start() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter);
        registered = true;
        ErrorHandler.send(4097);
    }

    public void stop() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BlueToothInfo info = new BlueToothInfo();
                info.setDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                info.setRssi(intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
                Bundle bundle = new Bundle();
                bundle.putSerializable("msgarg", info);
                ErrorHandler.send(4099, bundle);
            } else {
                ErrorHandler.send(4100);
            }
        }
    };
}
