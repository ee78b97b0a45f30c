package com.dortano.bluetoothle;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's service. Its manifest entry carries the cloud keys as meta-data AccessKey and
 * SecretKey, which SnBluetoothHandler reads; the connection itself is BleConnection's, so the
 * service offers no binding.
 */
public class SN_BluetoothLeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
